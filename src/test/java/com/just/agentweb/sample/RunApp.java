package com.just.agentweb.sample;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.just.agentweb.sample.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric, and prints what the launcher's screen shows. Left
 * out of the plain test run by its name; the README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View toolbar = activity.findViewById(R.id.toolbar);
        ViewGroup bottomBar = activity.findViewById(R.id.bottom_navigation_bar);
        // Prints instead of asserting, so only a crash at start fails this run.
        System.out.println("title:      " + ((TextView) activity.findViewById(R.id.title_text_view)).getText());
        System.out.println("url loaded: " + shadowOf(Screens.webView(activity)).getLastLoadedUrl());
        System.out.println("toolbar:    " + shown(toolbar));
        System.out.println("bottom bar: " + shown(bottomBar) + " " + Screens.texts(bottomBar));
        System.out.println("guide:      " + shown(activity.findViewById(R.id.banner_guide_content)));
    }

    private static String shown(View view) {
        // Both GONE and INVISIBLE print as hidden.
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
