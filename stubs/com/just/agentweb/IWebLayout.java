/*
 * Stand-in for the AgentWeb library's web layout type (no registry serves the library): the view
 * added to the parent and the WebView inside it.
 */
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout {
    ViewGroup getLayout();

    WebView getWeb();
}
