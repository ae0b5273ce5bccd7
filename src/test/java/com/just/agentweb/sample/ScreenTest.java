/*
 * Starts MainActivity through Screens.start, passing pairs of config keys and values, and checks
 * what each setting does on screen. It covers the first-run guide and its stored flag, window
 * flags and orientation, toolbar and status bar colours, and the toolbar's back, refresh and scan
 * buttons. It also covers the commands behind bottom bar items. Robolectric shadows of the web
 * view, package manager and dialogs record calls such as reloads and started intents, so the tests
 * read those calls instead of doing real navigation.
 */
package com.just.agentweb.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.zxing.activity.CaptureActivity;
import com.just.agentweb.sample.activity.MainActivity;
import com.just.agentweb.sample.fragment.CommonWebFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.bingoogolapple.bgabanner.BGABanner;

import java.util.Arrays;

/**
 * First-run guide, settings applied, toolbar look, toolbar buttons, bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    @Test
    public void firstStartShowsTheGuideAndItsLastPageAppliesTheSettings() throws Exception {
        // With guideCount 3 and fullScreen on, a first start shows three banner pages and has
        // already stored the opened flag. The fullscreen flag waits until the guide is done.
        MainActivity activity = Screens.start("guideCount", 3, "fullScreen", true);
        BGABanner banner = activity.findViewById(R.id.banner_guide_content);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(3, banner.getItemCount());
        assertTrue(activity.getSharedPreferences(CommonWebFragment.PRE_DEFAULT_NAME, Context.MODE_PRIVATE)
                .getBoolean(CommonWebFragment.PRE_IS_OPENED, false));
        int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertEquals(0, activity.getWindow().getAttributes().flags & fullscreen);

        // The page at index 2, the last of three, must come from R.drawable.guide2. Clicking it
        // closes the guide, and only then is FLAG_FULLSCREEN set.
        assertEquals(R.drawable.guide2, shadowOf(banner.getItemImageView(2).getDrawable()).getCreatedFromResId());
        banner.getItemImageView(2).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(fullscreen, activity.getWindow().getAttributes().flags & fullscreen);

        // The second start finds the stored flag, so the guide stays hidden although guideCount is
        // still 3.
        MainActivity next = Screens.start("guideCount", 3);
        assertEquals(View.GONE, next.findViewById(R.id.banner_guide_content).getVisibility());
    }

    @Test
    public void settingsSetFullscreenOrientationLongPressRefreshAndBars() throws Exception {
        MainActivity activity = Screens.start("saveImage", false, "dragRefresh", false, "toolBar", false,
                "androidActionBar", false);
        // With fullScreen left out, the window gets FLAG_FORCE_NOT_FULLSCREEN instead.
        int notFullscreen = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        assertEquals(notFullscreen, activity.getWindow().getAttributes().flags & notFullscreen);
        WebView webView = Screens.webView(activity);
        // Turning saveImage off leaves no long-press listener, and dragRefresh off disables the
        // web view's parent. toolBar off hides the bottom bar, while androidActionBar off hides
        // the top toolbar.
        assertNull(shadowOf(webView).getOnLongClickListener());
        assertFalse(((View) webView.getParent()).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());

        // With the defaults all four come back: the listener is set, the parent is enabled and
        // both bars are shown.
        activity = Screens.start();
        assertNotNull(shadowOf(Screens.webView(activity)).getOnLongClickListener());
        assertTrue(((View) Screens.webView(activity).getParent()).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());

        // The index in this array is the screenOrientation value: 0 is user, 1 portrait, 2
        // landscape, and both 3 and 4 are sensor.
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_USER, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR};
        for (int code = 0; code < orientations.length; code++) {
            assertEquals(orientations[code], Screens.start("screenOrientation", code).getRequestedOrientation());
        }
    }

    @Test
    public void toolbarTakesTheBarColourAndTheTitleColour() throws Exception {
        MainActivity activity = Screens.start();
        // The default bar colour goes to both the toolbar background and the status bar. Being
        // dark, it leaves light status bar mode off, and the title and button icons are white.
        int barColour = 0xff3f51b5;
        assertEquals(barColour, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(barColour, activity.getWindow().getStatusBarColor());
        assertFalse(lightStatusBar(activity));
        TextView title = activity.findViewById(R.id.title_text_view);
        assertEquals("Web Shell", title.getText().toString());
        assertEquals(0xffffffff, title.getCurrentTextColor());
        assertTint(activity, 0xffffffff);

        // A light bar colour turns on light status bar mode, and an empty one falls back to a
        // black status bar.
        assertTrue(lightStatusBar(Screens.start("naviBarColor", "#F0E1D2")));
        assertEquals(0xff000000, Screens.start("naviBarColor", "").getWindow().getStatusBarColor());

        // Without the action bar and with an empty titleColor, the status bar is black and light
        // mode stays off. The title is empty and the buttons take another fixed tint.
        activity = Screens.start("androidActionBar", false, "titleColor", "");
        assertEquals(0xff000000, activity.getWindow().getStatusBarColor());
        assertFalse(lightStatusBar(activity));
        assertEquals("", ((TextView) activity.findViewById(R.id.title_text_view)).getText().toString());
        assertTint(activity, 0xff057bef);
    }

    /**
     * Reads the bit that LightStatusBarUtils.setLightStatusBar sets or clears.
     */
    private static boolean lightStatusBar(MainActivity activity) {
        return (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    /**
     * Each toolbar button must carry an SRC_IN filter of the colour, the kind that
     * ImageUtil.setImageColor installs.
     */
    private static void assertTint(MainActivity activity, int colour) {
        for (int id : new int[]{R.id.back_button, R.id.refresh_text, R.id.qrcode_text}) {
            assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN),
                    ((ImageButton) activity.findViewById(id)).getColorFilter());
        }
    }

    @Test
    public void toolbarButtonsGoBackOrAskToExitReloadAndScan() throws Exception {
        MainActivity activity = Screens.start();
        WebView webView = Screens.webView(activity);
        // With history, the back button goes back in the page. Without history it asks to exit:
        // the negative button keeps the activity and the positive one finishes it.
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.back_button).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        activity.findViewById(R.id.back_button).performClick();
        assertEquals("确认退出吗？", Screens.message(Screens.dialog()));
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back_button).performClick();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        activity.findViewById(R.id.refresh_text).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.qrcode_text).getVisibility());
        activity.findViewById(R.id.qrcode_text).performClick();
        // The scan button starts CaptureActivity, and a RESULT_OK reply with a result extra is
        // loaded in the web view.
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://127.0.0.1/qr"));
        assertEquals("http://127.0.0.1/qr", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, Screens.start("qrcodeScan", false).findViewById(R.id.qrcode_text).getVisibility());
    }

    /**
     * CameraInUse makes Camera.open throw for this test only, so a scan click starts no activity
     * and shows a toast instead.
     */
    @Test
    @Config(shadows = CameraInUse.class)
    public void scanWithoutTheCameraShowsAToast() throws Exception {
        MainActivity activity = Screens.start();
        activity.findViewById(R.id.qrcode_text).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("请打开此应用的摄像头权限！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A Robolectric shadow that replaces the static Camera.open with a version that throws, as
     * happens when the camera cannot be reached.
     */
    @Implements(Camera.class)
    public static class CameraInUse {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    public void bottomBarItemsRunTheirCommands() throws Exception {
        // A plain link loads itself and @home loads the start page. @back and @forward step
        // through history, and @refresh reloads.
        String[] links = {"http://127.0.0.1/page", "@home", "@back", "@forward", "@refresh"};
        MainActivity activity = startWithItems(links);
        BottomNavigationBar bar = activity.findViewById(R.id.bottom_navigation_bar);
        // Each item's name and link are the same string, so the tab titles read back as the links.
        assertEquals(Arrays.asList(links), Screens.texts(bar));
        ShadowWebView web = shadowOf(Screens.webView(activity));
        bar.selectTab(0);
        assertEquals("http://127.0.0.1/page", web.getLastLoadedUrl());
        bar.selectTab(1);
        assertEquals("https://example.com/", web.getLastLoadedUrl());
        // Two history entries give @back and @forward something to step through, so each runs
        // exactly once.
        web.pushEntryToHistory("http://127.0.0.1/a");
        web.pushEntryToHistory("http://127.0.0.1/b");
        bar.selectTab(2);
        bar.selectTab(3);
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        bar.selectTab(4);
        assertEquals(1, web.getReloadInvocations());

        // @exit asks to exit and @qrcode starts the scanner. @systemBrowser with a |url hands that
        // URL to an outside activity, while a bare @systemBrowser hands over the start page.
        activity = startWithItems("@exit", "@qrcode", "@systemBrowser|http://127.0.0.1/browse", "@systemBrowser");
        bar = activity.findViewById(R.id.bottom_navigation_bar);
        ShadowActivity shadowActivity = shadowOf(activity);
        bar.selectTab(0);
        assertEquals("确认退出吗？", Screens.message(Screens.dialog()));
        bar.selectTab(1);
        assertEquals(CaptureActivity.class.getName(), shadowActivity.getNextStartedActivity().getComponent().getClassName());
        bar.selectTab(2);
        // Until some activity resolves the view intent, selecting the tab starts nothing.
        assertNull("no activity can view it yet", shadowActivity.getNextStartedActivity());
        // Registers a resolver for ACTION_VIEW of both URLs so that the later selections can start
        // an activity.
        for (String url : new String[]{"http://127.0.0.1/browse", "https://example.com/"}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
        bar.selectTab(2);
        assertEquals(Uri.parse("http://127.0.0.1/browse"), shadowActivity.getNextStartedActivity().getData());
        bar.selectTab(3);
        assertEquals(Uri.parse("https://example.com/"), shadowActivity.getNextStartedActivity().getData());

        activity = startWithItems("@unknown");
        // An unknown command starts no activity, opens no dialog and leaves the loaded page
        // unchanged. The latest dialog is captured first to show that no new one appears.
        Dialog lastDialog = ShadowDialog.getLatestDialog();
        ((BottomNavigationBar) activity.findViewById(R.id.bottom_navigation_bar)).selectTab(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertSame(lastDialog, ShadowDialog.getLatestDialog());
        assertEquals("https://example.com/", shadowOf(Screens.webView(activity)).getLastLoadedUrl());

        // An empty toolItems array hides the bottom bar, even though toolBar keeps its default.
        assertEquals(View.GONE, startWithItems().findViewById(R.id.bottom_navigation_bar).getVisibility());
    }

    /**
     * Builds a toolItems array that uses each link as its own name, then starts the activity with
     * it.
     */
    private static MainActivity startWithItems(String... links) throws Exception {
        JSONArray items = new JSONArray();
        for (String link : links) {
            items.put(new JSONObject().put("name", link).put("link", link));
        }
        return Screens.start("toolItems", items);
    }
}
