/*
 * Robolectric tests of the in-app web screen HomeWebView and the picture viewer PicBrowerActivity,
 * using pages and images from the AppTestSupport server. open() and viewer() launch the screens
 * with given extras. bridge() fetches the object the WebView exposes under a JavaScript name, and
 * next() takes the next started activity and checks its class. Since Robolectric's WebView runs no
 * page, the tests call the WebViewClient and WebChromeClient callbacks by hand through the
 * shadows, and call the bridge methods directly as the page would.
 */
package com.galratra.spreadbeauty.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.galratra.spreadbeauty.*;
import com.galratra.spreadbeauty.bean.*;
import com.galratra.spreadbeauty.index.*;
import com.galratra.spreadbeauty.mine.*;
import com.galratra.spreadbeauty.sale.*;
import com.galratra.spreadbeauty.util.*;
import com.galratra.spreadbeauty.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.time.*;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Kept for building URLs and for stopping the server in pictureViewer.
        server = AppTestSupport.server();
    }

    /** The page loads its url; with share info the share item appears once loaded and opens the share dialog. */
    @Test
    public void pageLoadsAndShares() {
        String url = server.baseUrl() + "page/exhibition1";
        ShareDataBean share = new ShareDataBean();
        share.setShareUrl(url);
        share.setSharePicUrl(server.baseUrl() + "img/exhibition_1.png");
        share.setShareTitle("播美美丽沙龙");
        share.setShareText("来播美美丽沙龙，摇大奖！");
        // canShare together with a ShareDataBean supplies the share data up front.
        HomeWebView a = open(new Intent().putExtra("url", url).putExtra("title", "活动详情")
                .putExtra("canShare", true).putExtra("shareInfo", share));
        WebView web = (WebView) a.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("活动详情", a.getTitle().toString());
        // The WebView never finishes a load by itself here, so the page-finished callback is
        // invoked directly.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.menu_share).isVisible());
        shadowOf(a).clickMenuItem(R.id.menu_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        // Without share info the page is asked for it (its shareActivity call answers).
        HomeWebView b = open(new Intent().putExtra("url", url).putExtra("canShare", true));
        WebView web2 = (WebView) b.findViewById(R.id.web_view);
        shadowOf(web2).getWebViewClient().onPageFinished(web2, url);
        // The last loaded URL is the javascript: call sent to the page.
        assertEquals("javascript:shareproduct()", shadowOf(web2).getLastLoadedUrl());
    }

    /** The page answers on the browser's thread; the share item it turns on is changed on the main thread. */
    @Test
    public void shareAnswerFromThePageThread() throws Exception {
        String url = server.baseUrl() + "page/exhibition1";
        HomeWebView a = open(new Intent().putExtra("url", url));
        Thread page = new Thread(() -> bridge(a, "androidJs").shareActivity(url,
                server.baseUrl() + "img/exhibition_1.png", "播美美丽沙龙", "来播美美丽沙龙，摇大奖！"));
        // join() makes sure the bridge call has returned before the menu item is read.
        page.start();
        page.join();
        MenuItem share = shadowOf(a).getOptionsMenu().findItem(R.id.menu_share);
        // Still hidden: the visibility change was posted to the main looper and has not run yet.
        assertFalse(share.isVisible());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isVisible());
    }

    /** Only the server's pages get the JS calls; their links to other sites open in the browser. */
    @Test
    public void otherSitesGetNoBridge() {
        assertNull(bridge(open(new Intent().putExtra("url", "http://www.app.example/protocol/1.html")), "androidJs"));
        HomeWebView a = open(new Intent().putExtra("url", server.baseUrl() + "page/banner1"));
        WebView web = (WebView) a.findViewById(R.id.web_view);
        // false keeps a server URL inside the WebView. true means the app handled another host's
        // link itself, here by starting an ACTION_VIEW intent.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "sale/3"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.app.example/x.html"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
    }

    /** The page's JS calls: each opens its screen with the extras the page gave. */
    @Test
    public void javascriptBridge() throws Exception {
        HomeWebView a = open(new Intent().putExtra("url", server.baseUrl() + "page/banner1"));
        // The interface named banner is the one whose bannerAction takes the scheme strings below.
        HomeWebView js = bridge(a, "banner");
        js.bannerAction("sale");
        assertEquals("actionToSaleTab", next(a, HomeActivity.class).getAction());
        String sale = server.baseUrl() + "sale/3?a=1&b=2";
        // The target is URL-encoded after x= so that its own ? and & survive; the sale screen gets
        // it back decoded.
        js.bannerAction("sale://x=" + URLEncoder.encode(sale, "utf-8"));
        assertEquals(sale, next(a, SaleDetailActivity.class).getStringExtra("url"));
        js.bannerAction("hospital://hid=2");
        assertEquals("2", next(a, HospitalDetailActivity.class).getStringExtra("hid"));
        js.bannerAction("case");
        next(a, AllCasesActivity.class);
        js.bannerAction("case://tid=5&isfirst=1");
        Intent detail = next(a, CaseDetailActivity.class);
        assertEquals("5|1", detail.getStringExtra("tid") + "|" + detail.getIntExtra("isfirst", 0));
        bridge(a, "product").enterHospital("3");
        assertEquals("3", next(a, HospitalDetailActivity.class).getStringExtra("hid"));

        // Before loginAs the order call starts LoginActivity; after it, the same call opens
        // WxPayActivity.
        bridge(a, "product").orderActivity("7", "1", "沈阳美丽人生", "1", "101", "眼部整形", "双眼皮");
        next(a, LoginActivity.class);
        AppTestSupport.loginAs("小美");
        bridge(a, "product").orderActivity("7", "1", "沈阳美丽人生", "1", "101", "眼部整形", "双眼皮");
        Intent pay = next(a, WxPayActivity.class);
        // Checks the product id, hospital id, hospital name and the last argument, which arrives
        // as sp_name.
        assertEquals("7|1|沈阳美丽人生|双眼皮", String.join("|", pay.getStringExtra("product_id"),
                pay.getStringExtra("h_id"), pay.getStringExtra("h_name"), pay.getStringExtra("sp_name")));

        HomeWebView fromHospital = open(new Intent().putExtra("url", server.baseUrl() + "sale/3").putExtra("fromHospital", true));
        // With fromHospital set, enterHospital finishes this page.
        bridge(fromHospital, "androidJs").enterHospital("1");
        assertTrue(fromHospital.isFinishing());
        // The successback interface's backaction finishes the page as well.
        bridge(a, "successback").backaction();
        assertTrue(a.isFinishing());
    }

    /** S13: the page's file input opens the image picker and gets the picked image back (nothing on cancel). */
    @Test
    public void pickedImageReachesThePage() {
        HomeWebView a = open(new Intent().putExtra("url", server.baseUrl() + "page/upload"));
        WebView web = (WebView) a.findViewById(R.id.web_view);
        // A one-slot array so the lambda can store the Uri array handed to the callback.
        final Uri[][] got = new Uri[1][];
        // No FileChooserParams are passed; the chooser intent is then read from the
        // started-for-result record.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> got[0] = value, null);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // An OK result with a data URI yields a one-element array holding that URI.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, got[0]);

        // Set to an empty array first, so the null check below proves the callback ran and was
        // given null.
        got[0] = new Uri[0];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> got[0] = value, null);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    /** The viewer downloads the picture from the stand-in into the cache, zooms on a double tap and closes on a tap. */
    @Test
    public void pictureViewer() {
        // A device with a mounted card with free space for the picture cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        String url = server.baseUrl() + "img/hospital_1_photo2.png";
        PicBrowerActivity a = viewer(url);
        ScaleImageView img = (ScaleImageView) a.findViewById(R.id.img);
        AppTestSupport.idleUntil(() -> img.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ((ProgressBar) a.findViewById(R.id.progressBarLoad)).getVisibility());
        // The cached file's name is derived from the URL by Util.convertUrlToFileName, under
        // GlobalVariable.imgCacheDir.
        assertTrue(new File(GlobalVariable.imgCacheDir + Util.convertUrlToFileName(url)).exists());
        // Two taps 100 ms apart on the event clock make a double tap.
        tap(img, 0);
        tap(img, 100);
        assertTrue(img.isZoom);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // mapRadius(1) of a uniformly scaled matrix returns its scale, so after 300 ms the picture
        // is zoomed to 3 times.
        assertEquals(3f, img.getImageMatrix().mapRadius(1f), 0.01f);
        assertFalse(a.isFinishing());
        // A lone tap at 1000 ms, well after the double tap, closes the viewer once 500 ms of
        // looper time have passed.
        tap(img, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(a.isFinishing());

        // Cached: shown again with the stand-in gone; an uncached picture fails with its tip.
        server.stop();
        ScaleImageView again = (ScaleImageView) viewer(url).findViewById(R.id.img);
        AppTestSupport.idleUntil(() -> again.getVisibility() == View.VISIBLE);
        PicBrowerActivity missing = viewer(server.baseUrl() + "img/other.png");
        // The uncached picture cannot be loaded, so the viewer finishes and shows its tip.
        AppTestSupport.idleUntil(missing::isFinishing);
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
    }

    private static HomeWebView open(Intent extras) {
        // An explicit intent for the screen, with the given extras copied in.
        return AppTestSupport.launch(HomeWebView.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeWebView.class).putExtras(extras)).get();
    }

    private static PicBrowerActivity viewer(String url) {
        return AppTestSupport.launch(PicBrowerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PicBrowerActivity.class).putExtra("img_url", url)).get();
    }

    /** The object the page reaches under that JS name. */
    private static HomeWebView bridge(HomeWebView a, String name) {
        return (HomeWebView) shadowOf((WebView) a.findViewById(R.id.web_view)).getJavascriptInterface(name);
    }

    /**
     * Takes the next started activity from the shadow, fails unless it targets `type`, and returns
     * it for extra checks.
     */
    private static Intent next(Activity a, Class<?> type) {
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), it.getComponent().getClassName());
        return it;
    }

    /** A finger tap at the view's centre, at the given offset (ms) on the event clock. */
    private static void tap(View v, long at) {
        // Event times are offset from uptimeMillis by `at`, so successive taps keep increasing
        // times; each up event follows its down by 20 ms.
        long t = SystemClock.uptimeMillis() + at;
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }
}
