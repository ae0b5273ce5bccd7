/*
 * Stand-in for the AgentWeb library's own WebViewClient (no registry serves the library): it
 * passes each call on to the page's WebViewClient, then swallows a URL of a scheme other than
 * http or https when unknown schemes are intercepted, and shows the error layout in place of the
 * web layout when the main frame fails to load.
 */
package com.just.agentweb;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DefaultWebClient extends MiddleWareWebClientBase {

    public enum OpenOtherPageWays {
        DISALLOW
    }

    private final boolean mInterceptUnknownScheme;
    private final ViewGroup mParent;
    private final View mWebLayout;
    private final int mErrorLayout;
    private View mErrorView;

    DefaultWebClient(WebViewClient delegate, boolean interceptUnknownScheme, ViewGroup parent,
                     View webLayout, int errorLayout) {
        setDelegate(delegate);
        mInterceptUnknownScheme = interceptUnknownScheme;
        mParent = parent;
        mWebLayout = webLayout;
        mErrorLayout = errorLayout;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (super.shouldOverrideUrlLoading(view, request)) {
            return true;
        }
        String scheme = request.getUrl().getScheme();
        return mInterceptUnknownScheme && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
            mWebLayout.setVisibility(View.VISIBLE);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (!request.isForMainFrame() || mErrorLayout == -1) {
            return;
        }
        if (mErrorView == null) {
            mErrorView = LayoutInflater.from(mParent.getContext()).inflate(mErrorLayout, mParent, false);
            mParent.addView(mErrorView, mParent.indexOfChild(mWebLayout) + 1, mWebLayout.getLayoutParams());
        }
        mWebLayout.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }
}
