package com.just.agentweb.sample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.just.agentweb.sample.activity.MainActivity;
import com.just.agentweb.sample.app.Settings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the launcher and finds what the tests look at on its screen.
 */
final class Screens {

    /**
     * Starts the launcher with the shipped settings, the guide off and the given keys changed.
     */
    static ActivityController<MainActivity> controller(Object... keysAndValues) throws Exception {
        // The guide switch goes first so a caller's own "guideCount" pair comes later and replaces
        // it. Keys and values must alternate, so an odd count fails in Settings.use.
        List<Object> settings = new ArrayList<>(Arrays.asList("guideCount", 0));
        settings.addAll(Arrays.asList(keysAndValues));
        Settings.use(settings.toArray());
        // setup() runs create, start, postCreate, resume and visible, so the WebView has already
        // had onResume when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static MainActivity start(Object... keysAndValues) throws Exception {
        return controller(keysAndValues).get();
    }

    static WebView webView(Activity activity) {
        return find(activity.findViewById(R.id.container), WebView.class);
    }

    /**
     * Depth-first, the view itself before its children, in child order. Gives the first match or
     * null when none is found.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the condition ends the loop at once for a view that is not a
        // ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The non-empty texts shown inside the view, in layout order.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Buttons are TextViews too, so their labels count. A TextView with no text is skipped.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static AlertDialog dialog() {
        // Null when no dialog has been shown yet. Fails with ClassCastException when the latest
        // dialog is not a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses a button of the latest dialog and runs what the press posts to the main looper.
     */
    static void press(int button) {
        dialog().getButton(button).performClick();
        // Without this idle, what the click posts to the main looper would not have run when the
        // test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        // Throws NullPointerException for a dialog that has no message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
