/*
 * Robolectric tests of MirrorPro on top of the analytics SDK and AdController. setUp resets both
 * singletons and the ad state, points lookups and logs at a TestServer, and registers one dynamic
 * proxy as both Mirror listeners. The proxy turns every listener call into a string of the method
 * name and its arguments in events, so tests can compare relayed calls in order. Server requests
 * are polled for the MirrorSDK init body and for logged ad events, whose value field is then
 * parsed.
 */
package com.project.mirrorcore;

import static com.solrodor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.solrodor.core.AdConfig;
import com.solrodor.core.AdController;
import com.solrodor.core.DimensionUtils;
import com.solrodor.core.IAInterstitialAndroidActivity;
import com.solrodor.core.MirrorApi;
import com.solrodor.core.MirrorApiTest;
import com.solrodor.core.TestServer;
import com.solrodor.core.WGKCryptEditActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MirrorProTest {
    TestServer server;
    Activity activity;
    /**
     * Process-wide singletons shared across tests; setUp clears their flags and listeners.
     */
    MirrorPro pro = MirrorPro.shareInstance();
    MirrorAnalyticsSDK sdk = MirrorAnalyticsSDK.mirrorGetInstance();
    AdController c = AdController.getInstance();
    final List<String> events = new CopyOnWriteArrayList<>();

    @Before public void setUp() throws Exception {
        pro.initialized = false;
        pro.webAdListener = null;
        pro.interstitialAdListener = null;
        MirrorApiTest.resetAds();
        server = new TestServer().answer("/ip", 200, MirrorAnalyticsSDKTest.NON_EU).answer("/log", 200, "");
        MirrorAnalyticsSDKTest.resetSdk(server);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MirrorPro.WebAdListener.class, MirrorPro.InterstitialAdListener.class},
                (p, m, args) -> { events.add(m.getName() + (args == null ? "" : Arrays.toString(args))); return null; });
        pro.MirrorSetListener((MirrorPro.WebAdListener) recorder);
        pro.MirrorSetInterstitialAdListener((MirrorPro.InterstitialAdListener) recorder);
    }

    @After public void tearDown() {
        server.close();
    }

    void initAnalytics() {
        sdk.mirrorInit(activity, server.host(), (ok, msg) -> events.add("init:" + ok));
        waitFor(() -> !events.isEmpty());
        // Removes the init entry so events then holds only listener calls.
        assertEquals("init:true", events.remove(0));
    }

    String request(String part) {
        waitFor(() -> server.requests.stream().anyMatch(r -> r.contains(part)));
        return server.requests.stream().filter(r -> r.contains(part)).findFirst().get();
    }

    JSONObject logged(String event) throws Exception {
        // Finds the log post that names the event, drops the five-character path prefix, and
        // parses its value string as JSON.
        return new JSONObject(new JSONObject(request("\"eventName\":\"" + event + "\"").substring(5)).getString("value"));
    }

    static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        // Takes alternating keys and values; an odd count would throw on the missing value.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test public void initProWithAttributionInitsAdsAndRelaysLoad() throws Exception {
        String base = "http://" + server.host();
        // Config answer: ads enabled, an image and one entry on this server, and interstitial
        // allowed with interClose 2.
        server.answer("/sdk/init/MirrorSDK", 200, "{\"success\":true,\"result\":{\"enabled\":true,\"image\":\"" + base
                + "/image.png\",\"interstitial\":true,\"interClose\":2,\"entries\":[{\"url\":\"" + base + "/ad1\",\"timeout\":1}]}}");
        initAnalytics();
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "net1";
        attribution.campaign = "camp1";
        Adjust.giveAttribution(attribution);

        // A null map is expected to fall back to the Adjust attribution above, sending net1 as
        // customInfo and camp1 as agentId.
        pro.MirrorOnInitPro(activity, null);
        assertTrue(pro.initialized);
        assertTrue(Proxy.isProxyClass(c.webAdListener.getClass()));
        assertTrue(Proxy.isProxyClass(c.interstitialListener.getClass()));
        String body = request("/sdk/init/MirrorSDK ");
        assertTrue(body, body.contains("\"customInfo\":\"net1\"") && body.contains("\"agentId\":\"camp1\""));
        waitFor(() -> c.webView != null);

        // Full progress on the created web view is expected to make the ad ready and to fire the
        // web and interstitial loaded callbacks, in that order.
        MirrorApi.chromeClient.onProgressChanged(c.webView, 100);
        assertTrue(pro.MirrorIsReady());
        assertEquals("onWebAdLoaded", events.get(0));
        assertTrue(events.toString(), events.size() == 2 && events.get(1).startsWith("onInterstitialAdLoaded"));
        JSONObject load = logged("ad_load");
        // The trailing space shows that unitId is logged empty.
        assertEquals("max wad ", load.getString("mediationType") + " " + load.getString("adtype") + " " + load.getString("unitId"));
    }

    @Test public void initProReturnsEarlyAndRunsOnce() throws Exception {
        server.answer("/sdk/init/MirrorSDK", 200, "{\"success\":false}");
        initAnalytics();
        // Neither a null map without attribution nor a null activity is expected to initialize.
        pro.MirrorOnInitPro(activity, null);
        pro.MirrorOnInitPro(null, map("network", "n"));
        assertFalse(pro.initialized);
        // With init not reached, AdController keeps no listeners.
        assertNull(c.webAdListener);
        assertNull(c.interstitialListener);

        // A failed init answer still leaves pro initialized once both an activity and a map are
        // given, with listeners installed.
        pro.MirrorOnInitPro(activity, map("network", "tokNet", "campaign", "tokCamp"));
        assertTrue(pro.initialized);
        String body = request("/sdk/init/MirrorSDK ");
        assertTrue(body, body.contains("\"customInfo\":\"tokNet\"") && body.contains("\"agentId\":\"tokCamp\""));

        c.webAdListener = null;
        c.interstitialListener = null;
        // The listeners were cleared by hand, so their staying null shows that a second call does
        // nothing.
        pro.MirrorOnInitPro(activity, map("network", "again"));
        assertNull(c.webAdListener);
        assertNull(c.interstitialListener);
    }

    @Test public void queriesAndShowsReachMirrorApi() {
        assertFalse(pro.MirrorIsReady());
        assertFalse(pro.MirrorIsReadyInterstitialAd());
        assertFalse(pro.MirrorEnableInterstitialAd());
        // Setting these controller fields directly makes all three queries true without a network
        // init.
        c.lastResult = Boolean.TRUE;
        c.initialized = true;
        c.adConfig = new AdConfig("{\"interstitial\":true,\"interClose\":4}");
        assertTrue(pro.MirrorIsReady());
        assertTrue(pro.MirrorIsReadyInterstitialAd());
        assertTrue(pro.MirrorEnableInterstitialAd());

        // The show calls start activities from this stored activity, and the test reads them back
        // through the shadow's started-intent queue.
        DimensionUtils.INSTANCE.activity = activity;
        c.webView = new android.webkit.WebView(activity);
        pro.MirrorShowWebAd();
        assertEquals(WGKCryptEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        pro.MirrorShowInterstitialAd();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(IAInterstitialAndroidActivity.class.getName(), shown.getComponent().getClassName());
        // interClose from the config, 4, is passed as an intent extra.
        assertEquals(4, shown.getIntExtra("interClose", -1));

        c.lastResult = Boolean.FALSE;
        pro.MirrorShowWebAd();
        pro.MirrorShowInterstitialAd();
        // With lastResult false, neither show call starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test public void proxiesRelayEventsAndTrackFailAndShow() throws Exception {
        server.answer("/sdk/init/MirrorSDK", 200, "{\"success\":false}");
        initAnalytics();
        pro.MirrorOnInitPro(activity, map("network", "n"));
        // A load failure with a null argument is still relayed, recorded as [null].
        c.webAdListener.onWebAdLoadFailed(null);
        c.webAdListener.onWebAdPlayStart();
        c.webAdListener.onReward("gold");
        c.webAdListener.onWebAdPlayFailed("x");
        c.webAdListener.onWebAdClose();
        c.interstitialListener.onInterstitialAdClose(map());
        c.interstitialListener.onInterstitialAdPlayFailed(map());
        // Seven entries are expected from eight calls: this load-failed call with a string
        // errorCode leaves no event.
        c.interstitialListener.onInterstitialAdLoadFailed(map("errorCode", "bad"));
        assertEquals(List.of("onWebAdLoadFailed[null]", "onWebAdPlayStart", "onReward[gold]", "onWebAdPlayFailed[x]",
                "onWebAdClose", "onInterstitialAdClose[{}]", "onInterstitialAdPlayFailed[{}]"), events);

        c.interstitialListener.onInterstitialAdLoadFailed(map("adUnitId", "u1", "adType", "int", "errorCode", 7, "errorMsg", "boom"));
        Locale locale = Locale.getDefault();
        // The German locale uses a decimal comma, yet the logged revenue is still expected as
        // 0.00000049 with a point and no exponent; finally restores the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            c.interstitialListener.onInterstitialAdPlayStart(map("revenue", 0.00000049, "network", "admob", "placementId", "p", "adsourceId", "s"));
        } finally {
            Locale.setDefault(locale);
        }
        // Both calls above add events, giving nine.
        assertEquals(9, events.size());
        JSONObject fail = logged("ad_load_fail");
        assertEquals("u1 int 7 boom", fail.getString("unitId") + " " + fail.getString("adtype") + " " + fail.getInt("code") + " " + fail.getString("messsage"));
        JSONObject show = logged("ad_show");
        assertEquals("0.00000049 admob p s ", show.getString("revenue") + " " + show.getString("network_firm_id") + " "
                + show.getString("network_placement_id") + " " + show.getString("adsource_id") + " " + show.getString("unitId"));
    }
}
