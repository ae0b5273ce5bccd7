/*
 * Builds the pull-to-refresh container and its WebView once per instance. The web view library
 * gets the same pair on every call: getLayout returns the outer layout to place on screen, and
 * getWeb returns the page view inside it.
 */
package com.just.agentweb.sample.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.just.agentweb.IWebLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The web layout: a SmartRefreshLayout holding the WebView, so that a pull refreshes the page.
 */
public class SmartRefreshWebLayout implements IWebLayout {

    private final SmartRefreshLayout mSmartRefreshLayout;
    private final WebView mWebView;

    public SmartRefreshWebLayout(Activity activity) {
        mSmartRefreshLayout = new SmartRefreshLayout(activity);
        mWebView = new WebView(activity);
        // MATCH_PARENT in both directions lets the page fill the refresh layout.
        mSmartRefreshLayout.addView(mWebView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ViewGroup getLayout() {
        return mSmartRefreshLayout;
    }

    @Override
    public WebView getWeb() {
        return mWebView;
    }
}
