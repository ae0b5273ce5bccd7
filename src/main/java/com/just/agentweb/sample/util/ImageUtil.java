package com.just.agentweb.sample.util;

import android.graphics.PorterDuff;
import android.widget.ImageView;

public class ImageUtil {

    /**
     * Tints the image's opaque pixels with the colour; the view's background is left as it is.
     */
    public static void setImageColor(ImageView view, int color) {
        // SRC_IN keeps the image's alpha and replaces its colour, so transparent pixels stay
        // transparent.
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
