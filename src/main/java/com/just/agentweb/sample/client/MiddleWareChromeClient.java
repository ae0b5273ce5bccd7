package com.just.agentweb.sample.client;

import android.util.Log;
import android.webkit.WebView;

import com.just.agentweb.MiddleWareWebChromeBase;

/**
 * First chrome client in the WebView's chain: logs each title and passes it on.
 */
public class MiddleWareChromeClient extends MiddleWareWebChromeBase {

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Log.i("Info", "MiddleWareChromeClient onReceivedTitle: " + title);
        // Calling super passes the title on to the next client in the chain. Without it, later
        // clients never see titles.
        super.onReceivedTitle(view, title);
    }
}
