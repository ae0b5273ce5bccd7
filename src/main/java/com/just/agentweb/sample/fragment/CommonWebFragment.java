/*
 * Hosts a configurable web shell: onViewCreated reads the app-wide ConfigModel, builds an AgentWeb
 * page inside the container layout, then wires a toolbar, a bottom navigation bar and
 * pull-to-refresh around that page. On a first launch with guide images configured, a swipeable
 * banner is shown, and the window, orientation and bar settings in configureData apply only once
 * the last guide image is tapped; otherwise they apply at once. Bottom tabs map "@"-prefixed
 * commands or plain links onto the WebView. Long-pressing an image offers to save it to the
 * gallery or to decode a QR code from it with ZXing. Lifecycle callbacks, activity results and key
 * events are forwarded to AgentWeb.
 */
package com.just.agentweb.sample.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGABannerUtil;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.camera.CameraUtils;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebSettings;
import com.just.agentweb.ChromeClientCallbackManager;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.DownLoadResultListener;
import com.just.agentweb.IWebLayout;
import com.just.agentweb.MiddleWareWebChromeBase;
import com.just.agentweb.MiddleWareWebClientBase;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebDefaultSettingsManager;
import com.just.agentweb.sample.R;
import com.just.agentweb.sample.app.App;
import com.just.agentweb.sample.client.MiddleWareChromeClient;
import com.just.agentweb.sample.client.MiddlewareWebViewClient;
import com.just.agentweb.sample.common.FragmentKeyDown;
import com.just.agentweb.sample.common.UIController;
import com.just.agentweb.sample.util.ConfigModel;
import com.just.agentweb.sample.util.DownloadPictureUtils;
import com.just.agentweb.sample.util.ImageUtil;
import com.just.agentweb.sample.util.LightStatusBarUtils;
import com.just.agentweb.sample.widget.SmartRefreshWebLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements FragmentKeyDown so the hosting activity can route key presses here; onFragmentKeyDown
 * returns whatever AgentWeb reports about handling the key.
 */
public class CommonWebFragment extends Fragment implements FragmentKeyDown {

    public final static String TAG = AgentWebFragment.class.getSimpleName();
    protected AgentWeb mAgentWeb;
    /**
     * Request code passed to startActivityForResult in onQRCodeClick and matched in
     * onActivityResult; results with any other request code go only to AgentWeb's upload handling.
     */
    private int QRCODE_RESULT_CODE = 0xa1;
    /**
     * Built lazily by showDialog on its first call and reused by every later call, so the dialog's
     * buttons and message are fixed after the first build.
     */
    private AlertDialog mAlertDialog;
    private String mUrl;
    public static final String URL_KEY = "url_key";
    private ConfigModel mConfigModel;
    /**
     * Assigned as a side effect of getWebLayout while initWebView builds AgentWeb, and null before
     * that; initPullRefresh and configureData read it afterwards.
     */
    private SmartRefreshWebLayout mSmartRefreshWebLayout = null;
    private ImageView mSplashView;
    // 引导页轮播图
    private BGABanner mContentBanner;
    /**
     * Preference file and key for the one-time guide flag; startBannerView writes the flag as true
     * before the guide is shown, so the guide appears at most once until app data is cleared, even
     * if the user leaves mid-guide.
     */
    public static final String PRE_DEFAULT_NAME = "ccdefault";
    public static final String PRE_IS_OPENED = "isOpened";
    // 工具栏
    private RelativeLayout mToolbar;
    private TextView mTitleTextView;
    private ImageButton mQRCodeTextView;
    private ImageButton mRefreshTextView;
    private ImageButton mBackButton;
    private BottomNavigationBar mBottomNavigationBar;

    /**
     * Both middleware fields are assigned by getMiddleWareWebChrome and getMiddleWareWebClient
     * while initWebView builds AgentWeb.
     */
    private MiddleWareWebChromeBase mMiddleWareWebChrome;
    private MiddleWareWebClientBase mWebClient;

    /**
     * A null bundle leaves the fragment's arguments unset instead of passing null to setArguments.
     */
    public static CommonWebFragment getInstance(Bundle bundle) {
        CommonWebFragment fragment = new CommonWebFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_common, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The config must be loaded before initView, since every init step and the guide decision
        // read mConfigModel.
        mConfigModel = App.getConfigModel();
        mUrl = mConfigModel.getWebUrl();
        // initView runs in both branches, so the web page starts loading even while the guide
        // banner covers it.
        initView(view);
        int guideCount = mConfigModel.getGuideCount();
        SharedPreferences sp = getActivity().getSharedPreferences(PRE_DEFAULT_NAME, Context.MODE_PRIVATE);
        boolean isOpened = sp.getBoolean(PRE_IS_OPENED, false);
        // With 3 guide images on a first launch the banner is shown; on the next launch the flag
        // is set and configureData runs straight away. A guide count of 0 always goes straight to
        // configureData.
        if (guideCount > 0 && !isOpened) {

            startBannerView(view);
        } else {
            configureData();
        }
    }

    /**
     * initWebView must run first: it creates mAgentWeb and, through getWebLayout,
     * mSmartRefreshWebLayout, which the toolbar listeners, the tab handler, initPullRefresh and
     * the cache clearing below all use.
     */
    private void initView(View rootView) {
        initWebView(rootView);
        // 工具栏
        initToolbar(rootView);
        //底部栏
        initBottomNaviBar(rootView);
        // 下拉刷新
        initPullRefresh();
        //是否保存Cookie
        if (!mConfigModel.isSaveCookie()) {
            // When cookie saving is off, the web cache is cleared on each view creation; this
            // happens after initWebView has already started loading the page.
            mAgentWeb.clearWebCache();
        }
    }

    /**
     * Runs either directly from onViewCreated or from the last guide image's click, so on a first
     * launch with a guide the full-screen, orientation, long-press, refresh and bar-visibility
     * settings stay unapplied until that tap.
     */
    private void configureData() {
        // 是否全屏
        if (mConfigModel.isFullScreen()) {
            // The mask equals the flag, so only that one bit changes; choosing one mode does not
            // clear the other mode's flag if it was set earlier.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        // 屏幕方向
        switch (mConfigModel.getScreenOrientation()) {
            case 0:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
            case 1: //竖屏
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2: //横屏
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 3: //自动旋转
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            default:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }

        //是否保存图片
        if (mConfigModel.isSaveImage()) {
            // The long-press menu is attached only here, so while the first-launch guide is
            // showing a long press on an image does nothing.
            setOnLongClickListener();
        }
        // 是否开启下拉刷新
        if (!mConfigModel.isDragRefresh()) {
            // Disabling the layout turns off the pull gesture, while the listener from
            // initPullRefresh stays registered.
            mSmartRefreshWebLayout.getLayout().setEnabled(false);
        }
        // 是否显示工具栏
        mBottomNavigationBar.setVisibility(mConfigModel.isToolBar() && !mConfigModel.getToolItems().isEmpty() ? View.VISIBLE : View.GONE);
        // 是否显示actionbar
        mToolbar.setVisibility(mConfigModel.isAndroidActionBar() ? View.VISIBLE : View.GONE);
    }

    /**
     * Loading starts inside this chain, since it ends with go(getUrl()). getWebLayout and the two
     * middleware getters are called while the builder runs and assign their fields as side
     * effects, which is why the later init steps depend on this method having run.
     */
    private void initWebView(View rootView) {
        LinearLayout containerLinearLayout = (LinearLayout) rootView.findViewById(R.id.container);

        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(containerLinearLayout, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .setIndicatorColorWithHeight(-1, 2) //设置进度条颜色与高度
                .setAgentWebWebSettings(getSettings())//设置 AgentWebSettings。
                .setWebViewClient(mWebViewClient)//WebViewClient ， 与 WebView 使用一致
                .setWebChromeClient(mWebChromeClient) //WebChromeClient
                .setWebLayout(getWebLayout())
                .setReceivedTitleCallback(mCallback) //设置 WebChromeClient#onReceivedTitle 的回调
                .setPermissionInterceptor(mPermissionInterceptor) // 权限拦截
                .setSecurityType(AgentWeb.SecurityType.strict) //严格模式
                .addDownLoadResultListener(mDownLoadResultListener) //下载回调
                .setAgentWebUIController(new UIController(getActivity())) //自定义UI
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)//参数1是错误显示的布局，参数2点击刷新控件ID
                .useMiddleWareWebChrome(getMiddleWareWebChrome()) //设置WebChromeClient中间件
                .useMiddleWareWebClient(getMiddleWareWebClient()) //设置WebViewClient中间件
                .openParallelDownload()//打开并行下载
                .setNotifyIcon(R.mipmap.download) //下载图标
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//禁止打开其他页面
                .interceptUnkownScheme()//拦截未知的 Scheme
                .createAgentWeb()//创建AgentWeb
                .ready()//设置 WebSettings。
                .go(getUrl()); //WebView载入该url地址的页面并显示。

        mAgentWeb.getDefaultMsgConfig().getDownLoadMsgConfig();
        mAgentWeb.getWebCreator().get().setOverScrollMode(WebView.OVER_SCROLL_NEVER);//禁止越界滚动

    }

    /**
     * The flag is written with apply() before any page is built, so it is saved even if the guide
     * is abandoned. Pages come from drawables named by index at runtime: a count of 3 looks up
     * guide0, guide1 and guide2; a missing name yields id 0.
     */
    private void startBannerView(View rootView) {
        int guideCount = mConfigModel.getGuideCount();
        SharedPreferences sp = getActivity().getSharedPreferences(PRE_DEFAULT_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PRE_IS_OPENED, true);
        editor.apply();
        mContentBanner = (BGABanner) rootView.findViewById(R.id.banner_guide_content);
        mContentBanner.setVisibility(View.VISIBLE);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < guideCount; i++) {
            int id = getResources().getIdentifier("guide" + i, "drawable", getActivity().getPackageName());
            ImageView imageView = BGABannerUtil.getItemImageView(getActivity(), id);
            // Only the last page gets a click listener; earlier pages can only be swiped. Tapping
            // it hides the banner and applies the deferred settings.
            if (i == guideCount - 1) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContentBanner.setVisibility(View.GONE);
                        configureData();
                    }
                });
            }
            views.add(imageView);
        }
        mContentBanner.setData(views);
    }


    /**
     * Color.parseColor throws IllegalArgumentException for an unparseable string, so a malformed
     * bar or title colour in the config makes view creation fail here.
     */
    private void initToolbar(View rootView) {

        mToolbar = (RelativeLayout) rootView.findViewById(R.id.toolbar);
        mTitleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
        mBackButton = (ImageButton) rootView.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the WebView history while there is any; at the first page it asks
                // whether to exit. A null WebView also goes to the exit dialog.
                WebView webView = mAgentWeb.getWebCreator().get();
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    showExitDialog();
                }
            }
        });
        mRefreshTextView = (ImageButton) rootView.findViewById(R.id.refresh_text);
        mRefreshTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgentWeb.getLoader().reload();
            }
        });
        mQRCodeTextView = (ImageButton) rootView.findViewById(R.id.qrcode_text);
        mQRCodeTextView.setVisibility(mConfigModel.isQrcodeScan() ? View.VISIBLE : View.GONE);
        mQRCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQRCodeClick();
            }
        });
        // The bar colour is applied even when the action-bar setting later hides mToolbar, because
        // visibility is decided separately in configureData.
        if (!TextUtils.isEmpty(mConfigModel.getNaviBarColor())) {
            mToolbar.setBackgroundColor(Color.parseColor(mConfigModel.getNaviBarColor()));
        }
        // 标题颜色
        // Without a bar colour the status bar stays black, as when the action bar is off.
        if (mConfigModel.isAndroidActionBar() && !TextUtils.isEmpty(mConfigModel.getNaviBarColor())) {
            String strBcColor = mConfigModel.getNaviBarColor();
            int color = Color.parseColor(strBcColor);
            setWindowStatusBarColor(getActivity(), color);
            // The channels come from the parsed colour, so #AARRGGBB and colour names work too.
            // "#F0E1D2" gives 240, 225, 210: all above 200, so the light status bar mode is set.
            // "#3F51B5" gives 63, 81, 181 and clears it.
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            if (red > 200 && green > 200 && blue > 200) {
                LightStatusBarUtils.setLightStatusBar(getActivity(), true);
            } else {
                LightStatusBarUtils.setLightStatusBar(getActivity(), false);
            }
        } else {
            // This branch covers both a hidden action bar and a missing bar colour, giving a black
            // status bar with light icons.
            setWindowStatusBarColor(getActivity(), Color.parseColor("#000000"));
            LightStatusBarUtils.setLightStatusBar(getActivity(), false);
        }

        // The title text is set only when a title colour is configured; otherwise the title view
        // keeps its layout text and the three buttons get a fixed default tint.
        if (!TextUtils.isEmpty(mConfigModel.getTitleColor())) {
            mTitleTextView.setTextColor(Color.parseColor(mConfigModel.getTitleColor()));
            mTitleTextView.setText(mConfigModel.getAppName());
            ImageUtil.setImageColor(mRefreshTextView, Color.parseColor(mConfigModel.getTitleColor()));
            ImageUtil.setImageColor(mQRCodeTextView, Color.parseColor(mConfigModel.getTitleColor()));
            ImageUtil.setImageColor(mBackButton, Color.parseColor(mConfigModel.getTitleColor()));
        } else {
            ImageUtil.setImageColor(mRefreshTextView, 0xff057bef);
            ImageUtil.setImageColor(mQRCodeTextView, 0xff057bef);
            ImageUtil.setImageColor(mBackButton, 0xff057bef);
        }


    }

    private void initPullRefresh() {
        // The cast depends on SmartRefreshWebLayout wrapping a SmartRefreshLayout, and on
        // getWebLayout having already assigned mSmartRefreshWebLayout.
        final SmartRefreshLayout mSmartRefreshLayout = (SmartRefreshLayout) mSmartRefreshWebLayout.getLayout();
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mAgentWeb.getLoader().reload();
                // finishRefresh() is called 2000 ms after the reload starts, whether or not the
                // page has finished loading.
                mSmartRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSmartRefreshLayout.finishRefresh();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Icons are matched to config items by index through drawables named menu0, menu1 and so on;
     * item 2's title is shown with menu2, and a missing drawable gives id 0.
     */
    private void initBottomNaviBar(View rootView) {
        mBottomNavigationBar = (BottomNavigationBar) rootView.findViewById(R.id.bottom_navigation_bar);
        mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);//设置fixed样式
        mBottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);//设置背景颜色样式
        mBottomNavigationBar.setActiveColor(R.color.black); //tab激活的颜色
        mBottomNavigationBar.setInActiveColor(R.color.black);//tab未激活的颜色
        //图标和标签必须一一对应
        int size = mConfigModel.getToolItems().size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                String title = mConfigModel.getToolItems().get(i).getName();
                int iconId = getResources().getIdentifier("menu" + i, "drawable", getActivity().getPackageName());
                mBottomNavigationBar.addItem(new BottomNavigationItem(iconId, title));
            }
            // initialise is called once, only after every item has been added.
            mBottomNavigationBar.initialise();
            //监听点击事件
            mBottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {//设置选中监听器

                @Override
                public void onTabSelected(int position) {
                    handleBottomNaviBar(position);
                }

                @Override
                public void onTabUnselected(int position) {

                }

                @Override
                public void onTabReselected(int position) {
                    handleBottomNaviBar(position);
                }
            });

        } else {
            // With no items the bar is hidden and no tab listener is registered.
            mBottomNavigationBar.setVisibility(View.GONE);
        }
    }


    private void handleBottomNaviBar(int currentPosition) {
        final WebView webView = mAgentWeb.getWebCreator().get();
        String link = mConfigModel.getToolItems().get(currentPosition).getLink();
        if (link.startsWith("@")) {
            if (TextUtils.equals(link, "@home")) {
                if (webView != null) {
                    // Returns to the configured start address rather than to the first history
                    // entry.
                    loadUrl(webView, mUrl, mUrl);
                }
            } else if (TextUtils.equals(link, "@forward")) {
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            } else if (TextUtils.equals(link, "@back")) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            } else if (TextUtils.equals(link, "@refresh")) {
                if (webView != null) {
                    webView.reload();
                }
            } else if (TextUtils.equals(link, "@exit")) {
                showExitDialog();
            } else if (TextUtils.equals(link, "@clearcookie")) {
                showClearCookieDialog();
            } else if (TextUtils.equals(link, "@qrcode")) {
                onQRCodeClick();
            } else if (!TextUtils.isEmpty(link) && link.startsWith("@systemBrowser")) {
                if (link.contains("|")) {
                    String[] split = link.split("\\|");
                    if (split.length > 1) {
                        String url = split[1];
                        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            // The resolveActivity check skips startActivity when no installed app
                            // can handle the view intent, so no ActivityNotFoundException is
                            // thrown.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    }
                } else {
                    // Any exception while building or starting this intent is printed and
                    // swallowed, leaving the page as it is.
                    try {
                        String url = TextUtils.isEmpty(webView.getUrl()) ? mUrl : webView.getUrl();
                        final Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // The link is passed to loadUrl exactly as configured, with no scheme check.
            if (webView != null) {
                webView.loadUrl(link);
            }

        }
    }

    /**
     * Returns the config start address that initWebView hands to go().
     */
    public String getUrl() {
        return mUrl;
    }

    public AgentWeb getAgentWeb() {
        return this.mAgentWeb;
    }

    /**
     * Returns the shared default settings instance that the builder in initWebView applies to the
     * WebView.
     */
    public AgentWebSettings getSettings() {
        return WebDefaultSettingsManager.getInstance();
    }

    /**
     * The dialog is built on the first call and shown again on later calls; confirming dismisses
     * it and finishes the host activity.
     */
    private void showDialog() {
        if (mAlertDialog == null)
            mAlertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage("您确定要关闭该页面吗?")
                    .setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mAlertDialog != null) {
                                mAlertDialog.dismiss();
                            }
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mAlertDialog != null) {
                                mAlertDialog.dismiss();
                            }
                            getActivity().finish();
                        }
                    }).create();

        mAlertDialog.show();

    }


    /**
     * The value in colorResId is used directly as an ARGB colour, and callers pass
     * Color.parseColor results. Below Lollipop nothing changes, and any exception is printed and
     * swallowed.
     */
    public void setWindowStatusBarColor(Activity activity, int colorResId){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.setStatusBarColor(colorResId);

            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Maps a one-character hex digit string to its value, ignoring case; any other input,
     * including multi-character strings, returns 0. For example "7" gives 7, "B" gives 11 and "g"
     * gives 0.
     */
    public int formattingHex(String chstr) {
        int chi = 0;
        for (int j = 0; j < 10; j++) {
            if (chstr.equals(String.valueOf(j))) {
                chi = j;
            }
        }
        if (chstr.equalsIgnoreCase("a")) {
            chi = 10;
        }
        if (chstr.equalsIgnoreCase("b")) {
            chi = 11;
        }
        if (chstr.equalsIgnoreCase("c")) {
            chi = 12;
        }
        if (chstr.equalsIgnoreCase("d")) {
            chi = 13;
        }
        if (chstr.equalsIgnoreCase("e")) {
            chi = 14;
        }
        if (chstr.equalsIgnoreCase("f")) {
            chi = 15;
        }
        return chi;
    }

    /**
     * Besides returning the layout, this assigns mSmartRefreshWebLayout. initPullRefresh and
     * configureData use that field, so initWebView must run first.
     */
    protected IWebLayout getWebLayout() {
        return mSmartRefreshWebLayout = new SmartRefreshWebLayout(getActivity());
    }


    /**
     * Returning false for every URL means no page's permission request is intercepted.
     */
    protected PermissionInterceptor mPermissionInterceptor = new PermissionInterceptor() {
        /**
         * PermissionInterceptor 能达到 url1 允许授权 ， url2 拒绝授权的效果。
         * @param url
         * @param permissions
         * @param action
         * @return true 该Url对应页面请求权限进行拦截 ，false 表示不拦截。
         */
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            return false;
        }
    };


    protected DownLoadResultListener mDownLoadResultListener = new DownLoadResultListener() {
        @Override
        public void success(String path) {

        }

        @Override
        public void error(String path,String url ,String resContentDisposition,Throwable throwable) {

        }
    };

    protected ChromeClientCallbackManager.ReceivedTitleCallback mCallback = new ChromeClientCallbackManager.ReceivedTitleCallback() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
    };

    /**
     * The WebResourceRequest overload is only invoked by the platform on API 24 and above.
     * Returning true stops the WebView from loading the URL; false lets it load. Branches are
     * checked in order, so a URL matching an earlier branch never reaches parseScheme.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.startsWith("intent://") && url.contains("com.youku.phone")) {
                return true;
            } else if (url.startsWith("weixin://wap/pay?") || url.startsWith("mqqapi:")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.contains("hc_go_browser") || url.contains("xapp-target=browser")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (parseScheme(url)) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            return false;
        }

        // True when the URL contains "platformapi/startapp". Above API 23 it is also true when
        // both words appear anywhere, so "platformapi?x=startapp" matches only on API 24 and
        // later.
        public boolean parseScheme(String url) {
            if (url.contains("platformapi/startapp")) {
                return true;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startapp")) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "MainActivity onPageStarted");
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    private boolean isFirst = true;

    /**
     * The WebView is paused before the fragment's own onPause, and resumed before its onResume.
     */
    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Info", "result:" + requestCode + " result:" + resultCode);
        // The scanner returns the decoded text as the "result" extra. A web address is loaded,
        // anything else is shown. Every result also goes to AgentWeb's file-upload handling.
        if (requestCode == QRCODE_RESULT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String qrResult = data.getStringExtra("result");
            // The trim and lower-casing apply only to the check: a result with a leading space and
            // upper-case "HTTP" passes, and the untrimmed string is loaded. A null result goes to
            // the toast and prints as "null".
            if (!TextUtils.isEmpty(qrResult) && qrResult.trim().toLowerCase().startsWith("http")) {
                mAgentWeb.getWebCreator().get().loadUrl(qrResult);
            } else {
                Toast.makeText(getActivity(), "扫描结果：" + qrResult + ",不是网址，无法打开", Toast.LENGTH_LONG).show();
            }
        }
        // Every result reaches AgentWeb, including the QR scan, so file-chooser results from pages
        // return through this same path.
        mAgentWeb.uploadFileResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // WebLifeCycle.onDestroy runs here after super, and also from onDestroyView before super.
        mAgentWeb.getWebLifeCycle().onDestroy();
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        return mAgentWeb.handleKeyEvent(keyCode, event);
    }

    @Override
    public void onDestroyView() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }

    /**
     * Matches plain images, images inside links and the unknown hit type, and only when the hit
     * result carries an extra, the image address. Returning true consumes the long press once the
     * menu is shown; false leaves default long-press handling to run.
     */
    private void setOnLongClickListener() {
        final WebView webView = mAgentWeb.getWebCreator().get();
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.i("rkk", "onLongClick: ");
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    if (hitTestResult.getExtra() != null) {
                        //弹出保存图片或者识别二维码的选项
                        final String[] items = new String[]{"保存图片到本地", "识别二维码"};
                        new AlertDialog.Builder(getActivity())
                                .setTitle("请选择相应操作")//设置标题
                                .setIcon(R.drawable.icon)//设置标题的图片
                                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {//设置列表显示
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(getActivity(), items[which], Toast.LENGTH_SHORT).show();
                                        // which indexes the items array: 0 saves the image, 1
                                        // downloads it and decodes a QR code from the saved file.
                                        switch (which) {
                                            case 0:
                                                //保存图片
                                                downloadPicture(hitTestResult.getExtra());
                                                break;
                                            case 1:
                                                //识别二维码
                                                DownloadPictureUtils.downPic(hitTestResult.getExtra(), new DownloadPictureUtils.DownFinishListener() {
                                                    @Override
                                                    public void getDownPath(String s) {
                                                        //s就是返回的存储路径，拿到图片本地地址获取bitmap
                                                        Result result = parseQRcodeBitmap(s);
                                                        if (result != null) {
                                                            String qrReuslt = result.getText();
                                                            if (!TextUtils.isEmpty(qrReuslt) && qrReuslt.trim().toLowerCase().startsWith("http") && webView != null) {
                                                                Toast.makeText(getActivity(), "扫描结果：" + qrReuslt, Toast.LENGTH_LONG).show();
                                                                webView.loadUrl(qrReuslt);
                                                            } else {
                                                                Toast.makeText(getActivity(), "扫描结果：" + qrReuslt + ",不是网址，无法打开", Toast.LENGTH_LONG).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(getActivity(), "识别失败.", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                                break;
                                            default:
                                                break;
                                        }
                                        dialog.dismiss();//让dialog消失
                                    }
                                })
                                .create().show();//创建dialog并跳出显示
                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Decodes in two passes: the first reads only the bounds and returns no bitmap, the second
     * decodes scaled down by height over 400, truncated and at least 1. A 1000 px high image gives
     * 2.5, truncated to 2, which is decoded about 500 px high; a 300 px image gives 0, raised to
     * 1. An unreadable file or a failed decode returns null.
     */
    private Result parseQRcodeBitmap(String bitmapPath) {
        //解析二维码
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码

        // 先获取原大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap scanBitmap = BitmapFactory.decodeFile(bitmapPath, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // BitmapFactory rounds inSampleSize down to a power of two, so a 1300 px image gives 3
        // here but is decoded at half size.
        int sampleSize = (int) (options.outHeight / (float) 400);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(bitmapPath, options);
        if (scanBitmap != null) {
            //     RGBLuminanceSource是抽象类 LuminanceSource的实现类。
            RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
            BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            try {
                return reader.decode(bitmap1, hints);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Packs the bitmap into one byte per pixel in row-major order, pixel (x, y) at index y times
     * width plus x. getMatrix returns this array itself; getRow copies width bytes from the start
     * of row y into the caller's array without allocating, so that array must hold at least width
     * bytes.
     */
    public class RGBLuminanceSource extends LuminanceSource {
        private byte[] bitmapPixels;

        protected RGBLuminanceSource(Bitmap bitmap) {
            super(bitmap.getWidth(), bitmap.getHeight());

            // 首先，要取得该图片的像素数组内容
            int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
            this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
            // A stride equal to the width packs the rows with no gaps, which keeps the y times
            // width indexing in getRow valid.
            bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());

            // 将int数组转换为byte数组，也就是取像素值中蓝色值部分作为辨析内容
            for (int i = 0; i < data.length; i++) {
                this.bitmapPixels[i] = (byte) data[i];
            }
        }

        @Override
        public byte[] getMatrix() {
            return bitmapPixels;
        }

        @Override
        public byte[] getRow(int y, byte[] row) {
            System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
            return row;
        }
    }

    /**
     * 保存图片
     *
     * @param imgUrl 图片的地址
     */
    private void downloadPicture(String imgUrl) {
        DownloadPictureUtils.downPic(imgUrl, new DownloadPictureUtils.DownFinishListener() {
            @Override
            public void getDownPath(String s) {
                //s就是返回的存储路径
                Toast.makeText(getActivity(), "下载完成，保存路径：" + s, Toast.LENGTH_LONG).show();
                Message message = Message.obtain();
                message.obj = s;
                mSaveHandler.sendMessage(message);
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. The
     * file name is the last "/" segment, so a path ending in "/Pictures/a.jpg" gives "a.jpg". If
     * insertImage throws FileNotFoundException, the media-scan broadcast and the success toast
     * still follow.
     */
    Handler mSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String filePath = (String) msg.obj;
            String[] filePaths = filePath.split("/");
            String fileName = filePaths[filePaths.length - 1];
            try {
                MediaStore.Images.Media.insertImage(getActivity()
                        .getApplicationContext().getContentResolver(),
                        filePath, fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            getActivity()
                    .getApplicationContext()
                    .sendBroadcast(
                            new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + filePath)));
            Toast.makeText(getActivity(), "图片保存图库成功", Toast.LENGTH_LONG)
                    .show();
        }
    };


    private void loadUrl(WebView webView, String normalUrl, String userAgentUrl) {
        if (webView != null) {
            webView.loadUrl(normalUrl);
        }

    }

    public void onQRCodeClick() {
        // 判断是否有摄像头权限
        if (CameraUtils.isCameraCanUse()) {
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class),
                    QRCODE_RESULT_CODE);
        } else {
            Toast.makeText(getActivity(), "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new dialog is built on every call; confirming finishes the host activity and cancelling
     * only dismisses it.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage("确认退出吗？")
                .setTitle("提示:")
                .setIcon(R.drawable.icon)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create()
                .show();
    }

    /**
     * Confirming runs the same clearWebCache call that initView makes when cookie saving is off.
     */
    private void showClearCookieDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage("确认删除缓存吗？")
                .setTitle("提示:")
                .setIcon(R.drawable.icon)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mAgentWeb.clearWebCache();
                        Toast.makeText(getActivity(), "已清理缓存", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create()
                .show();
    }


    /**
     * Each call creates a new instance and stores it in mWebClient; subclasses can override this
     * to supply their own middleware, and initWebView calls it once while building.
     */
    protected MiddleWareWebClientBase getMiddleWareWebClient() {
        return mWebClient = new MiddlewareWebViewClient();
    }


    /**
     * Like getMiddleWareWebClient, each call replaces the stored middleware with a new instance.
     */
    protected MiddleWareWebChromeBase getMiddleWareWebChrome() {

        return mMiddleWareWebChrome = new MiddleWareChromeClient();
    }
}
