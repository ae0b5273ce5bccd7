/*
 * Stand-in for the AgentWeb web-view library, which no registry serves. It holds only the builder
 * chain and the members that CommonWebFragment calls: the web layout is added to its parent, the
 * settings are applied, the WebView gets the middleware clients in front of the library's own
 * (DefaultWebClient, DefaultChromeClient) and the page's clients behind them. Indicator, security
 * type, download listener, parallel download, notify icon and UI controller are taken and unused.
 */
package com.just.agentweb;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {

    public enum SecurityType {
        strict
    }

    public interface WebCreator {
        WebView get();
    }

    public interface IUrlLoader {
        void reload();
    }

    public interface WebLifeCycle {
        void onPause();

        void onResume();

        void onDestroy();
    }

    public static class DefaultMsgConfig {
        public static class DownLoadMsgConfig {
        }

        private final DownLoadMsgConfig mDownLoadMsgConfig = new DownLoadMsgConfig();

        public DownLoadMsgConfig getDownLoadMsgConfig() {
            return mDownLoadMsgConfig;
        }
    }

    private final WebView mWebView;
    private final AgentWebSettings mSettings;
    private final DefaultChromeClient mChromeClient;
    private final DefaultMsgConfig mDefaultMsgConfig = new DefaultMsgConfig();

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment);
    }

    private AgentWeb(AgentBuilder builder) {
        builder.mParent.addView(builder.mWebLayout.getLayout(), builder.mLayoutParams);
        mWebView = builder.mWebLayout.getWeb();
        mSettings = builder.mSettings;
        DefaultWebClient webClient = new DefaultWebClient(builder.mWebViewClient,
                builder.mInterceptUnknownScheme && builder.mOpenOtherPageWays == DefaultWebClient.OpenOtherPageWays.DISALLOW,
                builder.mParent, builder.mWebLayout.getLayout(), builder.mErrorLayout);
        mChromeClient = new DefaultChromeClient(builder.mFragment, builder.mWebChromeClient,
                builder.mTitleCallback, builder.mPermissionInterceptor);
        if (builder.mMiddleWareWebClient != null) {
            builder.mMiddleWareWebClient.setDelegate(webClient);
            mWebView.setWebViewClient(builder.mMiddleWareWebClient);
        } else {
            mWebView.setWebViewClient(webClient);
        }
        if (builder.mMiddleWareWebChrome != null) {
            builder.mMiddleWareWebChrome.setDelegate(mChromeClient);
            mWebView.setWebChromeClient(builder.mMiddleWareWebChrome);
        } else {
            mWebView.setWebChromeClient(mChromeClient);
        }
    }

    public AgentWeb ready() {
        if (mSettings != null) {
            mSettings.toSetting(mWebView);
        }
        return this;
    }

    public AgentWeb go(String url) {
        mWebView.loadUrl(url);
        return this;
    }

    public DefaultMsgConfig getDefaultMsgConfig() {
        return mDefaultMsgConfig;
    }

    public WebCreator getWebCreator() {
        return new WebCreator() {
            @Override
            public WebView get() {
                return mWebView;
            }
        };
    }

    public IUrlLoader getLoader() {
        return new IUrlLoader() {
            @Override
            public void reload() {
                mWebView.reload();
            }
        };
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onPause() {
                mWebView.onPause();
            }

            @Override
            public void onResume() {
                mWebView.onResume();
            }

            @Override
            public void onDestroy() {
                mWebView.destroy();
            }
        };
    }

    public void clearWebCache() {
        mWebView.clearCache(true);
        CookieManager.getInstance().removeAllCookies(null);
    }

    public void uploadFileResult(int requestCode, int resultCode, Intent data) {
        mChromeClient.uploadFileResult(requestCode, resultCode, data);
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public static class AgentBuilder {
        private final Fragment mFragment;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private AgentWebSettings mSettings;
        private WebViewClient mWebViewClient = new WebViewClient();
        private WebChromeClient mWebChromeClient = new WebChromeClient();
        private IWebLayout mWebLayout;
        private ChromeClientCallbackManager.ReceivedTitleCallback mTitleCallback;
        private PermissionInterceptor mPermissionInterceptor;
        private int mErrorLayout = -1;
        private MiddleWareWebChromeBase mMiddleWareWebChrome;
        private MiddleWareWebClientBase mMiddleWareWebClient;
        private DefaultWebClient.OpenOtherPageWays mOpenOtherPageWays;
        private boolean mInterceptUnknownScheme;

        AgentBuilder(Fragment fragment) {
            mFragment = fragment;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        /**
         * This stub ignores the color and the height and draws no progress bar, while the
         * library's builder uses them to set up its loading indicator.
         */
        public AgentBuilder setIndicatorColorWithHeight(int color, int height) {
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(AgentWebSettings settings) {
            mSettings = settings;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            mWebViewClient = webViewClient;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            mWebChromeClient = webChromeClient;
            return this;
        }

        public AgentBuilder setWebLayout(IWebLayout webLayout) {
            mWebLayout = webLayout;
            return this;
        }

        public AgentBuilder setReceivedTitleCallback(ChromeClientCallbackManager.ReceivedTitleCallback callback) {
            mTitleCallback = callback;
            return this;
        }

        public AgentBuilder setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
            mPermissionInterceptor = permissionInterceptor;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType securityType) {
            return this;
        }

        /**
         * This stub drops the listener and downloads nothing, while the library reports finished
         * or failed downloads to it.
         */
        public AgentBuilder addDownLoadResultListener(DownLoadResultListener listener) {
            return this;
        }

        /**
         * This stub drops the controller, while the library shows its dialogs and messages through
         * it.
         */
        public AgentBuilder setAgentWebUIController(AgentWebUIController controller) {
            return this;
        }

        /**
         * This stub keeps the layout but ignores clickViewId; in the library, a click on that view
         * reloads the page.
         */
        public AgentBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            mErrorLayout = layoutRes;
            return this;
        }

        public AgentBuilder useMiddleWareWebChrome(MiddleWareWebChromeBase middleWareWebChrome) {
            mMiddleWareWebChrome = middleWareWebChrome;
            return this;
        }

        public AgentBuilder useMiddleWareWebClient(MiddleWareWebClientBase middleWareWebClient) {
            mMiddleWareWebClient = middleWareWebClient;
            return this;
        }

        public AgentBuilder openParallelDownload() {
            return this;
        }

        public AgentBuilder setNotifyIcon(int icon) {
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            mOpenOtherPageWays = openOtherPageWays;
            return this;
        }

        public AgentBuilder interceptUnkownScheme() {
            mInterceptUnknownScheme = true;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
