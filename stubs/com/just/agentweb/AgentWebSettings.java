/*
 * Stand-in for the AgentWeb library's settings type (no registry serves the library): what
 * AgentWeb.ready() applies to the WebView.
 */
package com.just.agentweb;

import android.webkit.WebView;

public interface AgentWebSettings {
    AgentWebSettings toSetting(WebView webView);
}
