/*
 * Stand-in for the AgentWeb library's title callback type (no registry serves the library).
 */
package com.just.agentweb;

import android.webkit.WebView;

public class ChromeClientCallbackManager {

    public interface ReceivedTitleCallback {
        void onReceivedTitle(WebView view, String title);
    }
}
