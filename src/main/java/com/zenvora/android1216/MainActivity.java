/*
 * Hosts a full-screen WebView game shell. On creation it asks for phone-state and Wi-Fi-state
 * permissions, and once both requests have answered it waits for a Wi-Fi or mobile connection.
 * That connection starts a device-ID lookup through MiitHelper, whose callback runs initData.
 * initData posts the collected identifiers to the init API and, on code "200", loads the decoded
 * game URL through the caching interceptor. The same response sets the keyboard mode, the payment
 * URL prefixes and the screen orientation, while the WebView client sends payment links to
 * external apps, routes other loads through the cache and injects the identifier into localStorage
 * after each page load.
 */
package com.zenvora.android1216;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sunchen.netbus.NetStatusBus;
import com.sunchen.netbus.annotation.NetSubscribe;
import com.sunchen.netbus.type.NetType;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zenvora.android1216.bean.InitRequestBean;
import com.zenvora.android1216.bean.ResponseBean;
import com.zenvora.android1216.utils.DeviceIDUtils;
import com.zenvora.android1216.utils.HttpUtils.HttpUtils;
import com.zenvora.android1216.utils.InitInfoUtils;
import com.zenvora.android1216.utils.MiitHelper;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Map;
import java.util.Objects;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    private WebView mWebView;
    /**
     * Retry budget for the init request: each failure calls initData again while this is above
     * zero, so there are at most three retries before the error toast.
     */
    private int repeatRequest = 3;

    /**
     * Game URL built from the decoded agreement field plus an idfa query parameter; it stays empty
     * until a successful init response arrives.
     */
    private String mUrl = "";
    /**
     * Comma-separated URL prefixes decoded from the response's xt field; checkScheme uses them to
     * decide which links open in an external app.
     */
    private String mPayUrl = "";
    private String oaid = "";
    /**
     * Chosen device identifier (IMEI, else OAID, else Android ID); it is sent as idfa and injected
     * into the page.
     */
    private String jyIdfa = "";
    /**
     * Time in milliseconds of the last back press that showed the exit toast.
     */
    private long mLastTime = 0;
    /**
     * JavaScript run after each page finishes loading; it is empty until initData builds it.
     */
    private String webjs = "";

    /**
     * Fraction of the WebView height at which the last touch went down, e.g. 0.8 for a touch 80%
     * of the way down.
     */
    private float userScaleY = 0f;
    /**
     * Share of the content height covered by the keyboard plus the fixed bar allowance.
     */
    private float keyboardScaleH = 0f;

    /**
     * Set from the response's be field, or "auto" when that field is absent; only "ne" makes the
     * keyboard listener shift the WebView.
     */
    private String keyboardMode = "";

    /**
     * Permission requests still unanswered. Each result decrements it whether granted or not, and
     * the network listener starts when it reaches zero.
     */
    int pendingPermissions = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permission requests go out before the layout exists; their callbacks later start network
        // watching, which drives the rest of startup.
        checkPermission();
        initWindow();
        setContentView(R.layout.activity_main);
        // Runs after setContentView because initWebView looks up R.id.web_view, and the cache is
        // set up before the WebView that uses it.
        initWebFunction();
        KLog("当前壳SDK版本=" + InitInfoUtils.getSdkVersion());

        SoftKeyBoardListener.setListener(MainActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (keyboardMode.equals("ne")) {
                    FrameLayout display = getWindow().getDecorView().findViewById(android.R.id.content);
                    Rect r = new Rect();
                    display.getChildAt(0).getWindowVisibleDisplayFrame(r);
                    float dheight = display.getHeight();//获取内容区域的高度
                    // Example: a 600 px keyboard over 2000 px of content gives (600 + 44 + 72) /
                    // 2000 = 0.358 of the height covered.
                    float nheight = height + 44 + 72;    //获取键盘加上最下面工具条的高度
                    keyboardScaleH = nheight / dheight;

                    // Shifts only when the touch point lies inside the covered bottom band. With
                    // userScaleY 0.8 and keyboardScaleH 0.358, 0.8 > 0.642, so needScroll = (0.8 -
                    // 0.642) * 2000 = 316 px upward over 200 ms.
                    if (userScaleY + keyboardScaleH > 1 && userScaleY > 1 - keyboardScaleH) {
                        float needScroll = (userScaleY - (1 - keyboardScaleH)) * dheight;
                        ObjectAnimator anim = ObjectAnimator.ofFloat(mWebView, "translationY", -needScroll);
                        AnimatorSet animSet = new AnimatorSet();
                        animSet.setDuration(200);
                        animSet.playTogether(anim);
                        animSet.start();
                    }
                }
            }

            @Override
            public void keyBoardHide(int height) {
                if (keyboardMode.equals("ne")) {
                    // Animates the WebView back to its unshifted position whether or not it was
                    // moved.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(mWebView, "translationY", 0);
                    AnimatorSet animSet = new AnimatorSet();
                    animSet.setDuration(200);
                    animSet.playTogether(anim);
                    animSet.start();
                }
            }
        });

    }

    private void initMSA() {
        // MiitHelper reports the IDs asynchronously to appIdsUpdater, which stores the OAID and
        // starts initData.
        MiitHelper miitHelper = new MiitHelper(appIdsUpdater);
        miitHelper.getDeviceIds(getApplicationContext());
    }

    private void checkPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        pendingPermissions--;
                        if (pendingPermissions <= 0) {
                            KLog("点击了电话权限发起网络监听");
                            initNetworkReach();
                        }
                    }
                });
        rxPermissions
                .request(Manifest.permission.ACCESS_WIFI_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        pendingPermissions--;
                        if (pendingPermissions <= 0) {
                            KLog("点击了网络权限发起网络监听");
                            initNetworkReach();
                        }
                    }
                });
    }

    private void initData() {
        KLog("initData");
        String tempImei = DeviceIDUtils.getimei(this);
        KLog("tempImei=" + tempImei);
        String tempOaid = this.oaid;
        KLog("tempOaid=" + tempOaid);
        String tempAndroidId = DeviceIDUtils.getAndroidId(this);
        KLog("tempAndroidId=" + tempAndroidId);
        // Takes the first non-empty value in the order IMEI, OAID, Android ID; the Android ID is
        // used even when it is empty too.
        jyIdfa = !TextUtils.isEmpty(tempImei) ? tempImei : !TextUtils.isEmpty(tempOaid) ? tempOaid : tempAndroidId;

        InitRequestBean init = new InitRequestBean(getApplicationContext());
        init.wifiname = InitInfoUtils.getWifiname(getApplicationContext());
        init.idfa = jyIdfa;
        KLog("idfa=" + jyIdfa);
        // Set before the request is sent, so webjs holds the identifier whatever the init response
        // turns out to be.
        createWebjsUChar(jyIdfa);
        init.imei = !TextUtils.isEmpty(tempImei) ? tempImei : "noFound";
        init.imei2 = "noFound";
        init.oaid = tempOaid;
        init.androidid = tempAndroidId;
        Map<String, String> map = HttpUtils.getMap(init);
        HttpUtils.getApiManager().initGame(map).enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                // A null body, as Retrofit gives for a non-2xx status, is ignored without any
                // toast.
                ResponseBean bean = response.body();
                if (bean != null) {
                    if ("200".equals(bean.code)) {
                        if (bean.be != null) {
                            keyboardMode = bean.be;
                        } else {
                            keyboardMode = "auto";
                        }
                        // The agreement and xt fields arrive Base64-encoded and are decoded with
                        // the platform default charset.
                        String action = new String(Base64.decode(bean.agreement, Base64.DEFAULT));
                        mUrl = action + "&idfa=" + jyIdfa;
                        mPayUrl = new String(Base64.decode(bean.xt, Base64.DEFAULT));
                        // The tp field picks portrait or landscape through getScreenDirection.
                        setRequestedOrientation(getScreenDirection(bean.tp));
                        WebViewCacheInterceptorInst.getInstance().loadUrl(mWebView, mUrl);
                    } else {
                        toast("服务器错误");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                // Retries by calling initData again, which rebuilds the request from the current
                // identifiers; the counter drops after the new call has been enqueued.
                if (repeatRequest > 0) {
                    initData();
                    repeatRequest--;
                } else {
                    toast("网络异常，请重新打开游戏");
                }
            }
        });
    }

    private void createWebjsUChar(String idfa) {
        // For idfa abc123 this yields window.localStorage.setItem('kUChar', 'abc123'); and
        // onPageFinished runs it as a javascript: URL.
        webjs = String.format("window.localStorage.setItem('kUChar', '%s');", idfa);
    }

    private void initWebFunction() {
        initCache();
        initWebView();
    }

    private void initCache() {
        final WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        // Cache lives under files/game_cache, capped at 1024 * 1024 * 1024 = 1,073,741,824 bytes,
        // with 30 s connect and 20 s read timeouts and the library's FORCE cache type.
        builder.setCachePath(new File(getApplicationContext().getFilesDir(), "game_cache"))
                .setCacheSize(1024L * 1024 * 1024)
                .setConnectTimeoutSecond(30)
                .setReadTimeoutSecond(20)
                .setCacheType(CacheType.FORCE);
        builder.setAssetsDir("game_local_assets");
        builder.isAssetsSuffixMod(true);
        // init configures the shared interceptor instance, so it has to run before initAssetsData
        // and before any loadUrl or interceptRequest call.
        WebViewCacheInterceptorInst.getInstance().init(builder);
        WebViewCacheInterceptorInst.getInstance().initAssetsData();
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private void initWebView() {
        mWebView = findViewById(R.id.web_view);
        mWebView.setWebViewClient(mWebViewClient);
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks HTTP subresources inside HTTPS pages.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccess(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportZoom(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN is recorded: the screen-relative Y divided by the view
                    // height, which the keyboard listener compares with keyboardScaleH.
                    userScaleY = event.getRawY() / v.getHeight();
                }
                // Returning false leaves the event to the WebView, so scrolling and clicks still
                // work.
                return false;
            }
        });
    }

    private final MiitHelper.AppIdsUpdater appIdsUpdater = new MiitHelper.AppIdsUpdater() {
        @Override
        public void OnIdsAvalid(String ids) {
            KLog("oaid=" + ids);
            // Stored before initData runs, because initData reads this.oaid.
            oaid = ids;
            initData();
        }
    };

    private void initNetworkReach() {
        // Registers this activity so the @NetSubscribe method netChange receives connectivity
        // changes.
        NetStatusBus.getInstance().init(getApplication());
        NetStatusBus.getInstance().register(this);
    }

    @NetSubscribe
    public void netChange(NetType type) {
        // Only Wi-Fi or mobile connectivity continues startup; any other type waits for a later
        // change.
        switch (type) {
            case WIFI:
                networkIsOK();
                break;

            case MOBILE:
                networkIsOK();
                break;

            default:
                break;
        }
    }

    private void networkIsOK() {
        initMSA();
        // Unregistering after the first usable connection keeps later network changes from
        // repeating the ID lookup and init request.
        NetStatusBus.getInstance().unregister(this);
    }

    private void initWindow() {
        // requireNonNull throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private int getScreenDirection(int num) {
        // Even tp gives portrait and odd gives landscape: 2 gives portrait, 3 gives landscape, and
        // -1 also gives landscape because -1 % 2 is -1 in Java.
        return (num % 2 == 0) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    private boolean checkScheme(String url) {
        // The url counts as a payment link as soon as it starts with any one of the
        // comma-separated prefixes.
        String[] list = mPayUrl.split(",");
        for (String s : list) {
            if (url.startsWith(s)) {
                return true;
            }
        }
        return false;
    }

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Payment links open in whichever app handles them; if none does, startActivity throws
            // and a toast is shown.
            if (checkScheme(request.getUrl().toString())) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("未安装支付应用");
                }
                return true;
            } else {
                // Other links are reloaded through the cache interceptor, and returning true stops
                // the WebView's own navigation.
                WebViewCacheInterceptorInst.getInstance().loadUrl(mWebView, request.getUrl().toString());
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same routing for the string-based callback used before Lollipop.
            if (checkScheme(url)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("未安装支付应用");
                }
                return true;
            } else {
                WebViewCacheInterceptorInst.getInstance().loadUrl(mWebView, url);
            }
            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Every resource request goes to the interceptor; a null result lets the WebView fetch
            // the resource itself.
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs webjs after every page load, so the page's localStorage holds the identifier
            // under kUChar.
            WebViewCacheInterceptorInst.getInstance().loadUrl(mWebView, "javascript:" + webjs);
        }
    };

    @Override
    public void onBackPressed() {
        // Two presses within 1500 ms exit. mLastTime starts at 0, so the first press always shows
        // the toast and records the time.
        if (System.currentTimeMillis() - mLastTime < 1500) {
            super.onBackPressed();
        } else {
            toast("再按一次退出");
            mLastTime = System.currentTimeMillis();
        }
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void KLog(String str) {
    }
}
