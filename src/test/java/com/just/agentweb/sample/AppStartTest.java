/*
 * Starts the launcher with the bundled config and checks three things: where the web view sits,
 * which page it loaded, and that JavaScript and DOM storage are on.
 */
package com.just.agentweb.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.just.agentweb.sample.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherLoadsTheConfiguredUrlInTheContainerWithTheDefaultSettings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        LinearLayout container = activity.findViewById(R.id.container);
        WebView webView = Screens.webView(activity);
        // The web view's parent must be a direct child of the container, since indexOfChild
        // returns -1 for any other view.
        assertTrue(container.indexOfChild((View) webView.getParent()) >= 0);
        assertEquals("https://example.com/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
    }
}
