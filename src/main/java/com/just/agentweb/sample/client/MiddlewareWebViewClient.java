package com.just.agentweb.sample.client;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.just.agentweb.MiddleWareWebClientBase;

/**
 * First client in the WebView's chain: logs each URL and passes it on.
 */
public class MiddlewareWebViewClient extends MiddleWareWebClientBase {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.i("Info", "MiddlewareWebViewClient shouldOverrideUrlLoading: " + request.getUrl());
        // The answer comes from the rest of the chain. Returning true here instead would keep the
        // WebView from loading the URL itself.
        return super.shouldOverrideUrlLoading(view, request);
    }
}
