/*
 * Each test starts its own launcher through Screens, which loads the settings before the activity
 * is built, so an override must be passed to start rather than set afterwards. Results are read
 * from the WebView's Robolectric shadow: its reload, goBack, pause, resume, destroy and clearCache
 * records, and the clients the WebView last received. The URL and error cases call those clients
 * directly, so each link of the middleware chain that AgentWeb installed runs in order. Requests
 * are faked with a Proxy. Dialog buttons are pressed through Screens.press, which also runs
 * whatever the press posts to the main looper.
 */
package com.just.agentweb.sample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.just.agentweb.sample.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Pull-to-refresh, URL rules, lifecycle and keys, file upload, cache and the error page: what the
 * WebView does through the web view library's client chain, the refresh layout and the launcher's
 * keys.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Expects a refresh to block further pulls for exactly 2000 ms: two pulls at 0 ms give 1
     * reload, a pull at 1999 ms still gives 1, and a pull at 2000 ms gives 2.
     */
    @Test
    public void pullReloadsAndTheRefreshEndsTwoSecondsLater() throws Exception {
        WebView webView = Screens.webView(Screens.start());
        pull(webView);
        // This pull comes while the first refresh is still running, so it must not reload again.
        pull(webView);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        pull(webView);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // 1999 + 1 = 2000 ms is the first moment a new pull is accepted.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        pull(webView);
        assertEquals(2, shadowOf(webView).getReloadInvocations());

        // A second activity, started with dragRefresh off. Settings.use rebuilds the config from
        // config.json on each start, so the first activity's settings do not carry over.
        WebView noRefresh = Screens.webView(Screens.start("dragRefresh", false));
        pull(noRefresh);
        assertEquals(0, shadowOf(noRefresh).getReloadInvocations());
    }

    /**
     * Sends only a down at y=10 and an up at y=400, a 390-pixel downward drag with no move events
     * in between and event time 0 for both. The events go to the WebView's parent, not to the
     * WebView.
     */
    private static void pull(WebView webView) {
        View layout = (View) webView.getParent();
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void urlRulesRunThroughTheWebViewsClientChain() throws Exception {
        MainActivity activity = Screens.start();
        WebView webView = Screens.webView(activity);
        // The shadow returns the client the WebView received last, which is the head of the chain
        // that AgentWeb built, so every rule in the chain runs for each call.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadowActivity = shadowOf(activity);

        // An intent URL that names a package is consumed, yet no activity is started.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("intent://play#Intent;package=com.youku.phone;end", true)));
        assertNull(shadowActivity.getNextStartedActivity());
        // A custom scheme and an https URL carrying xapp-target=browser both leave the WebView as
        // ACTION_VIEW, with the unchanged URL as the data.
        for (String url : new String[]{"weixin://wap/pay?id=1", "https://m.example.com/?xapp-target=browser"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(url, true)));
            Intent view = shadowActivity.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(url), view.getData());
        }
        assertTrue(client.shouldOverrideUrlLoading(webView,
                request("intent://platformapi/startapp?appId=9#Intent;scheme=alipays;component=com.pay/.Main;end", true)));
        Intent app = shadowActivity.getNextStartedActivity();
        assertEquals(Uri.parse("alipays://platformapi/startapp?appId=9"), app.getData());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(app.getComponent());

        // Returning false lets the WebView load an ordinary https page itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.com/next", true)));
        // A market URL is consumed without starting anything. getNextStartedActivity also removes
        // what it returns, so this null covers only the starts made since the previous check.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("market://details?id=9", true)));
        assertNull(shadowActivity.getNextStartedActivity());
    }

    @Test
    public void mainFrameErrorShowsTheErrorPage() throws Exception {
        MainActivity activity = Screens.start();
        WebView webView = Screens.webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // An error on a sub-resource, not the main frame, must leave the page as it is, because
        // the default client returns early for it.
        client.onReceivedError(webView, request("https://example.com/a.png", false), error);
        assertFalse(Screens.texts(activity.findViewById(R.id.container)).contains("页面加载失败"));
        // A main-frame error makes the default client inflate the error layout once, add it just
        // after the web layout and hide the web layout.
        client.onReceivedError(webView, request("https://example.com/", true), error);
        assertTrue(Screens.texts(activity.findViewById(R.id.container)).contains("页面加载失败"));
        // Expects the WebView's parent to be the web layout that the default client hides.
        assertEquals(View.GONE, ((View) webView.getParent()).getVisibility());
    }

    /**
     * The proxy answers getUrl with the parsed URL and every other method with mainFrame. Only
     * getUrl and boolean getters such as isForMainFrame may therefore be called on the fake
     * request.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebPageTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    @Test
    public void lifecycleAndTheBackKeyReachTheWebView() throws Exception {
        ActivityController<MainActivity> controller = Screens.controller();
        MainActivity activity = controller.get();
        WebView webView = Screens.webView(activity);
        // setup() has already run onResume, so the WebView counts as resumed without any further
        // call.
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());

        // With history, back goes to the previous page and the activity stays open; without
        // history, back finishes the activity.
        shadowOf(webView).setCanGoBack(true);
        pressBack(activity);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        pressBack(activity);
        assertTrue(activity.isFinishing());

        // Destroying the activity must reach WebView.destroy; stop is called first to keep the
        // lifecycle order.
        controller.stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    /**
     * Sends both the down and the up event, since back handling may act on either one.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() throws Exception {
        MainActivity activity = Screens.start();
        WebView webView = Screens.webView(activity);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> page = received::add;

        // Null params are passed because the default chrome client does not read them. The client
        // keeps the page callback and starts an ACTION_GET_CONTENT picker for a result.
        assertTrue(chrome.onShowFileChooser(webView, page, null));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri file = Uri.parse("content://files/1");
        // Expects the delivered result to reach the page as a one-element array holding the picked
        // file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received.get(0));

        // The first result cleared the stored callback, so a new chooser call must store it again
        // before a second result can arrive.
        chrome.onShowFileChooser(webView, page, null);
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick hands the page null rather than an empty array, so received gains a
        // null entry.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(received.get(1));
    }

    @Test
    public void cacheIsClearedAtStartWithoutSavedCookiesAndByTheClearCookieItem() throws Exception {
        // CookieManager is one process-wide instance, so the cookie set here is seen by the app
        // started next.
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("https://example.com/", "a=1");
        // With saveCookie off, the app clears both the cache and the cookies while it starts.
        assertTrue(shadowOf(Screens.webView(Screens.start("saveCookie", false))).wasClearCacheCalled());
        assertNull(cookies.getCookie("https://example.com/"));

        cookies.setCookie("https://example.com/", "a=1");
        MainActivity activity = Screens.start();
        // Tab 4 opens a confirmation dialog. The negative button must keep both the cookie and the
        // cache; the positive button clears both and shows a toast.
        BottomNavigationBar bar = activity.findViewById(R.id.bottom_navigation_bar);
        bar.selectTab(4);
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("a=1", cookies.getCookie("https://example.com/"));
        assertFalse(shadowOf(Screens.webView(activity)).wasClearCacheCalled());
        bar.selectTab(4);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(cookies.getCookie("https://example.com/"));
        assertTrue(shadowOf(Screens.webView(activity)).wasClearCacheCalled());
        assertEquals("已清理缓存", ShadowToast.getTextOfLatestToast());
    }
}
