/*
 * Drives MainActivity under Robolectric against a MockWebServer on the port of HttpUtils.BASE_URL,
 * so the app's init request meets a scripted answer. Each test queues replies and starts the
 * activity with chosen permissions. It then pumps the main looper until a page loads or a toast
 * shows. Finally it checks the form sent, the URL loaded, the orientation, window flags, WebView
 * client behaviour, keyboard handling and the back key. setUp gives the device a fixed ANDROID_ID,
 * which the assertions expect back as idfa, androidid and the localStorage value.
 */
package com.zenvora.android1216;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.bugly.crashreport.CrashReport;
import com.zenvora.android1216.utils.HttpUtils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Game URL the server hands back in Base64. The app is expected to load it with &idfa=<id>
     * appended.
     */
    private static final String GAME = "http://127.0.0.1/game/index.html?bundle=b";
    /**
     * Each enqueued response answers the next request in arrival order.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Listens on the port named in BASE_URL, the address the tests expect the init request to
        // reach.
        server.start(URI.create(HttpUtils.BASE_URL).getPort());
        app = RuntimeEnvironment.getApplication();
        // The form fields idfa and androidid and the localStorage script are all checked against
        // this id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * NO_WRAP keeps the encoding on one line, so it can sit inside a JSON string without a raw
     * newline.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Queues one init reply: the code, the game URL and two pay schemes as Base64, tp (1 is
     * expected to give landscape, 2 portrait) and be.
     */
    private void answer(String code, int tp, String be) {
        server.enqueue(new MockResponse().setBody("{\"code\":\"" + code + "\",\"agreement\":\"" + base64(GAME)
                + "\",\"xt\":\"" + base64("weixin://,alipays://") + "\",\"tp\":" + tp + ",\"be\":\"" + be + "\"}"));
    }

    /**
     * Permissions are granted before setup() runs create, start and resume, so the activity finds
     * them already held and asks only for the rest.
     */
    private MainActivity start(String... granted) {
        shadowOf(app).grantPermissions(granted);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each round, which gives
     * background HTTP work about 10 s. The final assertTrue fails the test if the condition never
     * held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Last URL given to loadUrl, or null before any, and javascript: URLs count too.
     */
    private static String loaded(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /**
     * Grants both permissions so nothing waits on a dialog. It returns once the WebView has loaded
     * its first URL.
     */
    private MainActivity startGame(int tp, String be) throws Exception {
        answer("200", tp, be);
        final MainActivity activity = start(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        waitFor(() -> loaded(activity) != null);
        return activity;
    }

    @Test
    public void startsFullScreenWithCrashReporting() {
        MainActivity activity = start();
        assertTrue(app instanceof MyApplication);
        // Checks the app id that MyApplication gave to Bugly's CrashReport.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(((WebView) activity.findViewById(R.id.web_view)).getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) activity.findViewById(R.id.web_view)).getSettings().getMixedContentMode());
    }

    @Test
    public void networkWatchStartsOnceBothPermissionsAreAnswered() throws Exception {
        answer("200", 1, "auto");
        // Only READ_PHONE_STATE is granted, so the activity asks for ACCESS_WIFI_STATE and no init
        // request may go out while that answer is pending.
        MainActivity activity = start(Manifest.permission.READ_PHONE_STATE);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_WIFI_STATE, request.requestedPermissions[0]);
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        // A denial still counts as an answer: the request goes out once both permissions are
        // settled, granted or not.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS) != null);
    }

    @Test
    public void initRequestWaitsForANetworkAndGoesOutOnce() throws Exception {
        answer("200", 1, "auto");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the init request must wait for a connectivity broadcast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast now finds a Wi-Fi network, which triggers the init request, and the form
        // reports network=wifi.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().contains("network=wifi"));
        // A second connectivity change must not send the request again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void initRequestSendsTheDeviceAndLoadsTheGame() throws Exception {
        MainActivity activity = startGame(1, "auto");
        RecordedRequest request = server.takeRequest();
        assertEquals("/tps/hrs", request.getPath());
        String form = request.getBody().readUtf8();
        // Each entry must appear as name=value in the form body. timezone= only checks that the
        // key is present.
        for (String field : new String[]{"bundleId=com.zenvora.android1216", "appVersion=1.0", "idfa=a1b2c3",
                "sdkVersioon=androidwdsdk5.3.7", "imei=noFound", "androidid=a1b2c3", "network=2G", "timezone="}) {
            assertTrue(form, form.contains(field));
        }
        // No field may have been sent as the text null.
        assertFalse(form, form.contains("=null"));
        // The loaded URL is the decoded agreement with the device id appended as idfa.
        assertEquals(GAME + "&idfa=a1b2c3", loaded(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void otherCodeToastsServerError() throws Exception {
        // A code of 500 ends in the server error toast instead of a page.
        answer("500", 1, "auto");
        start(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedCallIsRetriedThreeTimes() throws Exception {
        // Four dropped connections cover the first call plus three retries. The count of 4 checks
        // that no fifth try follows the network error toast.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        }
        start(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络异常，请重新打开游戏", ShadowToast.getTextOfLatestToast());
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void finishedPageGetsTheId() throws Exception {
        MainActivity activity = startGame(2, "auto");
        WebView webView = activity.findViewById(R.id.web_view);
        // onPageFinished is called by hand, since Robolectric's WebView loads nothing. The client
        // answers by writing the device id into localStorage through a javascript: URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded(activity));
        assertEquals("javascript:window.localStorage.setItem('kUChar', 'a1b2c3');", loaded(activity));
        // tp 2 gives portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void paySchemesOpenOutsideAndOtherLinksLoadInside() throws Exception {
        MainActivity activity = startGame(1, "auto");
        WebView webView = activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A scheme from the xt list goes to the system as an ACTION_VIEW intent, and the WebView
        // is told not to load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?x=1"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("alipays://platformapi/startapp?x=1", started.getDataString());
        // Another URL also returns true but is loaded into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/next.html"));
        assertEquals("http://127.0.0.1/next.html", loaded(activity));
    }

    @Test
    public void gameFileIsServedFromTheDiskCacheOnceFetched() throws Exception {
        // No init reply is queued and no permission granted. Only the client's request
        // interception is exercised.
        MainActivity activity = start();
        WebView webView = activity.findViewById(R.id.web_view);
        String url = server.url("/game/main.js").toString();
        // no-store bars an HTTP cache from keeping this body. The second read succeeds after the
        // server is shut down, so the app must serve the file from its own disk copy.
        server.enqueue(new MockResponse().setHeader("Cache-Control", "no-store").setBody("var level = 1;"));
        WebResourceResponse first = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url);
        assertEquals("var level = 1;", new Scanner(first.getData()).useDelimiter("\\A").next());
        first.getData().close();

        server.shutdown();
        WebResourceResponse second = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url);
        assertEquals("var level = 1;", new Scanner(second.getData()).useDelimiter("\\A").next());
    }

    @Test
    public void keyboardSlidesTheWebViewUpAndBack() throws Exception {
        // Started with be set to ne, the value this test needs for the slide.
        MainActivity activity = startGame(1, "ne");
        WebView webView = activity.findViewById(R.id.web_view);
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        webView.setBottom(webView.getMeasuredHeight()); // Robolectric's WebView does not lay itself out
        // A touch 5 px above the WebView's bottom edge, the area a 300 px keyboard would cover.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, webView.getHeight() - 5, 0));

        // Shrinking the display by 300 px and dispatching a layout pass stands in for the keyboard
        // opening.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height - 300);
        webView.getViewTreeObserver().dispatchOnGlobalLayout();
        // Advances 300 ms of clock time, so any delayed or animated move has finished before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(webView.getTranslationY() < 0);

        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        webView.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Restoring the height stands for the keyboard closing, and the WebView must be back at 0.
        assertEquals(0f, webView.getTranslationY(), 0f);
    }

    @Test
    public void backTwiceWithinASecondAndAHalfCloses() {
        MainActivity activity = start();
        // The first press only warns. A second press within 1.5 s finishes the activity.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
