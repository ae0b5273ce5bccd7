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

import java.util.ArrayList;
import java.util.List;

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
        System.out.println("title:      " + ((TextView) activity.findViewById(R.id.title_text_view)).getText());
        System.out.println("url loaded: " + shadowOf(Screens.webView(activity)).getLastLoadedUrl());
        System.out.println("toolbar:    " + shown(toolbar));
        System.out.println("bottom bar: " + shown(bottomBar) + " " + texts(bottomBar, new ArrayList<String>()));
        System.out.println("guide:      " + shown(activity.findViewById(R.id.banner_guide_content)));
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private static List<String> texts(ViewGroup group, List<String> into) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).length() > 0) {
                into.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                texts((ViewGroup) child, into);
            }
        }
        return into;
    }
}
