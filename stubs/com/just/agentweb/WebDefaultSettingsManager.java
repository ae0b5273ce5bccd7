/*
 * Stand-in for the AgentWeb library's default settings (no registry serves the library): one
 * shared instance that turns on JavaScript and DOM storage.
 */
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * One shared instance that only turns on JavaScript and DOM storage; AgentWeb's real defaults also
 * configure caching and zoom.
 */
public class WebDefaultSettingsManager implements AgentWebSettings {

    private static final WebDefaultSettingsManager INSTANCE = new WebDefaultSettingsManager();

    public static WebDefaultSettingsManager getInstance() {
        return INSTANCE;
    }

    @Override
    public AgentWebSettings toSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        return this;
    }
}
