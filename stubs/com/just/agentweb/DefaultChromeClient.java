/*
 * Stand-in for the AgentWeb library's own WebChromeClient (no registry serves the library): it
 * passes calls on to the page's WebChromeClient, reports titles to the title callback, grants a
 * page's permission request unless the PermissionInterceptor intercepts it, and starts a picker
 * for a page's file chooser, keeping its callback for uploadFileResult.
 */
package com.just.agentweb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class DefaultChromeClient extends MiddleWareWebChromeBase {

    static final int FILE_CHOOSER_REQUEST_CODE = 0x254;

    private final Fragment mFragment;
    private final ChromeClientCallbackManager.ReceivedTitleCallback mTitleCallback;
    private final PermissionInterceptor mPermissionInterceptor;
    private ValueCallback<Uri[]> mFilePathCallback;

    DefaultChromeClient(Fragment fragment, WebChromeClient delegate,
                        ChromeClientCallbackManager.ReceivedTitleCallback titleCallback,
                        PermissionInterceptor permissionInterceptor) {
        mFragment = fragment;
        setDelegate(delegate);
        mTitleCallback = titleCallback;
        mPermissionInterceptor = permissionInterceptor;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mTitleCallback != null) {
            mTitleCallback.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (mPermissionInterceptor != null && mPermissionInterceptor.intercept(
                request.getOrigin().toString(), request.getResources(), "onPermissionRequest")) {
            request.deny();
        } else {
            request.grant(request.getResources());
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (super.onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
            return true;
        }
        mFilePathCallback = filePathCallback;
        // This stub ignores fileChooserParams and always asks for one openable file of any type,
        // while the library's chooser follows the page's accept types.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        mFragment.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
        return true;
    }

    void uploadFileResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || mFilePathCallback == null) {
            return;
        }
        Uri[] result = resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                ? new Uri[]{data.getData()} : null;
        mFilePathCallback.onReceiveValue(result);
        mFilePathCallback = null;
    }
}
