package com.just.agentweb.sample;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Finds what the tests look at on the launcher's screen.
 */
final class Screens {

    static WebView webView(Activity activity) {
        return find((ViewGroup) activity.findViewById(R.id.container), WebView.class);
    }

    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
