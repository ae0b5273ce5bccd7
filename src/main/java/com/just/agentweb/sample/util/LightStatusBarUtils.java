package com.just.agentweb.sample.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class LightStatusBarUtils {

    /**
     * Sets the light status bar flag, which draws dark status bar icons, or clears it. Below API 23
     * nothing happens.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // Only this one bit changes, so other system UI flags already set are kept.
            int flags = decorView.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
