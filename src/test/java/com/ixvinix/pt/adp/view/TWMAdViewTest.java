/*
 * Robolectric tests for the ad view against a shadowed WebView. PostShadow records postUrl calls,
 * and helpers reach the view's first child WebView, its JavaScript interface named "android" and
 * its WebViewClient, which fakes page starts. Each test drives a view through a bridge and an
 * AdListener that collects received Ads and error codes in got, then checks URLs, sizes, callbacks
 * and started intents.
 */
package com.ixvinix.pt.adp.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.google.ads.*;
import com.ixvinix.pt.adp.mediation.bridge.*;
import com.ixvinix.pt.adp.view.impl.JSWebViewExecutor;
import com.ixvinix.pt.util.location.LocationHelperTest;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TWMAdViewTest.PostShadow.class)
public class TWMAdViewTest {
    static final String AD_URL = "https://agent.tamedia.com.tw/rmadp/g/jsp/android-v5.jsp";
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<Object> got = new ArrayList<>();
    final AdListener listener = new AdListener() {
        public void onReceiveAd(Ad ad) { got.add(ad); }
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode e) { got.add(e); }
    };

    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Static, so only the last post is kept, and it carries over between tests.
         */
        static String url, body;
        @Implementation protected void postUrl(String u, byte[] data) { url = u; body = new String(data); }
    }

    static WebView web(TWMAdView v) { return (WebView) v.getChildAt(0); }
    static JSWebViewExecutor page(TWMAdView v) {
        // The page's JavaScript interface is the executor, found under the name the view
        // registers.
        return (JSWebViewExecutor) shadowOf(web(v)).getJavascriptInterface("android");
    }
    /** The web view starts showing the page at url. */
    static void shown(TWMAdView v, String url) {
        shadowOf(web(v)).getWebViewClient().onPageStarted(web(v), url, null);
    }
    /**
     * Runs the tasks posted to the main looper, which is where the page's callbacks reach the
     * listener.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test public void bannerLoadsAndReportsOnce() {
        TWMAdView v = new TWMAdView(activity);
        TWMAdBannerListenerBridge bridge = new TWMAdBannerListenerBridge(listener, v);
        v.setTWMAdViewListener(bridge);
        v.activeAd("sp", "pos", true, AdSize.SIZE_640x100);
        // Banner requests are a GET whose query starts with the format and the app name and then
        // carries slot, vendor, test flag, SDK version and language.
        String url = shadowOf(web(v)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AD_URL + "?adFormat=640x100&appName=" + activity.getPackageName() + "&"));
        for (String p : new String[] {"slotSubId=sp", "venderId=pos", "testFlag=1", "sdkVersion=1.5.6", "language="})
            assertTrue(p, url.contains(p));
        // 320 px screen: full width, 640:100 ratio
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v.getLayoutParams().width);
        // 320 * 100 / 640 = 50 px high.
        assertEquals(320 * 100 / 640, v.getLayoutParams().height);
        shown(v, url);
        // Loading finishes twice, yet the listener hears of it once and the bridge ends up ready.
        page(v).onloadFinish();
        idle();
        page(v).onloadFinish();
        idle();
        assertEquals(List.of(bridge), got);
        assertTrue(bridge.isReady());
    }

    @Test public void interstitialPostsAtScreenSize() {
        TWMAdViewInterstitial v = new TWMAdViewInterstitial(activity);
        TWMAdInterstitialListenerBridge bridge = new TWMAdInterstitialListenerBridge(listener, v);
        v.setTWMAdViewListener(bridge);
        // Interstitials post instead: PostShadow holds the bare URL and a body that carries the
        // extras along with the usual fields. Test mode off gives testFlag=0.
        v.loadAd("sp", "pos", false, Map.of("extra", "x"));
        assertEquals(AD_URL, PostShadow.url);
        assertTrue(PostShadow.body, PostShadow.body.startsWith("appName=" + activity.getPackageName() + "&"));
        for (String p : new String[] {"extra=x", "slotSubId=sp", "venderId=pos", "testFlag=0"})
            assertTrue(p, PostShadow.body.contains(p));
        Display d = activity.getWindowManager().getDefaultDisplay();
        // Sized to the whole display rather than to a format.
        assertEquals(d.getWidth(), v.getLayoutParams().width);
        assertEquals(d.getHeight(), v.getLayoutParams().height);
        shown(v, AD_URL);
        page(v).onloadFinish();
        idle();
        assertEquals(List.of(bridge), got);
    }

    @Test public void badFormatLoadsNothingAndNoNetworkFails() {
        TWMAdView v = new TWMAdView(activity);
        TWMAdBannerListenerBridge bridge = new TWMAdBannerListenerBridge(listener, v);
        v.setTWMAdViewListener(bridge);
        // Strings that are not a "WxH" pair of numbers load nothing and set no layout params.
        for (String size : new String[] {"728", "ax90", "1x2x3"})
            v.activeAd("sp", "pos", "1", size);
        assertNull(v.getLayoutParams());
        // With no active network the request stops and the AdMob listener receives NETWORK_ERROR,
        // mapped from the view's own code.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        v.activeAd("sp", "pos", true, AdSize.SIZE_728x90);
        assertNull(shadowOf(web(v)).getLastLoadedUrl());
        assertEquals(List.of(AdRequest.ErrorCode.NETWORK_ERROR), got);
        // sized before the network check
        assertEquals(728, v.getLayoutParams().width);
        assertEquals(90, v.getLayoutParams().height);
    }

    @Test public void wideScreenBannerIsFixed640x100() {
        // 800 dp wide: the banner keeps 640 by 100 px instead of stretching.
        RuntimeEnvironment.setQualifiers("w800dp-h600dp");
        TWMAdView v = new TWMAdView(Robolectric.buildActivity(Activity.class).setup().get());
        v.activeAd("sp", "pos", false, AdSize.SIZE_640x100);
        assertEquals(640, v.getLayoutParams().width);
        assertEquals(100, v.getLayoutParams().height);
    }

    @Test public void displayByTypeOpensAdActivityBrowserOrDialer() {
        TWMAdView v = new TWMAdView(activity);
        v.activeAd("sp", "pos", true, AdSize.SIZE_640x100);
        shown(v, shadowOf(web(v)).getLastLoadedUrl());
        JSWebViewExecutor page = page(v);
        // Type "0" starts TWMAdActivity showing the URL, "1" hands the URL to ACTION_VIEW, and a
        // tel: URL dials whatever the type.
        page.displayByType("http://a/0", "0");
        idle();
        Intent i = shadowOf(activity).getNextStartedActivity();
        TWMAdActivity ad = Robolectric.buildActivity(TWMAdActivity.class, i).setup().get();
        WebView shown = (WebView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://a/0", shadowOf(shown).getLastLoadedUrl());
        page.displayByType("http://a/1", "1");
        idle();
        i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("http://a/1"), i.getData());
        page.displayByType("tel:123", "0");
        idle();
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test public void getLocationGivesNewestLastKnownToTheAdPageAlone() {
        LocationManager lm = activity.getSystemService(LocationManager.class);
        // Two providers have fixes at times 1000 and 2000. The newer one must be chosen, Base64
        // encoded, and appear in cLoc with its "=" padding URL-encoded as %3D.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, LocationHelperTest.at(1, 1000));
        shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, LocationHelperTest.at(2, 2000));
        String expected = Base64.encodeToString("2.0|2.0|5.0".getBytes(), Base64.NO_WRAP);
        TWMAdView v = new TWMAdView(activity);
        v.activeAd("sp", "pos", true, AdSize.SIZE_640x100);
        String url = shadowOf(web(v)).getLastLoadedUrl();
        assertTrue(url, url.contains("&cLoc=" + expected.replace("=", "%3D") + "&"));
        shown(v, url);
        // While the ad page itself is shown, the page can read the same value.
        assertEquals(expected, page(v).getLocation());
        // a page the banner was led on to gets nothing
        shown(v, "https://elsewhere.example/");
        assertEquals("", page(v).getLocation());
        page(v).displayByType("http://a/1", "1");
        idle();
        // Clicks from that page start nothing either.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
