/*
 * Stand-in for the AgentWeb library's WebChromeClient middleware (no registry serves the library):
 * the WebView's chrome client, passing each call on to the next client in the chain.
 */
package com.just.agentweb;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MiddleWareWebChromeBase extends WebChromeClient {

    private WebChromeClient mDelegate;

    void setDelegate(WebChromeClient delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        mDelegate.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        mDelegate.onReceivedTitle(view, title);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        mDelegate.onPermissionRequest(request);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return mDelegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
