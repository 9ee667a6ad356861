package com.solrodor.core;

import static com.solrodor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MirrorApiTest {
    TestServer server;
    Activity activity;
    final List<String> events = new CopyOnWriteArrayList<>();

    static String config(String base, boolean interstitial) {
        return "{\"enabled\":true,\"image\":\"" + base + "/image.png\",\"frameSize\":\"64*64\",\"minSize\":\"5*7\","
                + "\"maxSize\":\"25*50\",\"interstitial\":" + interstitial + ",\"interClose\":2,\"entries\":["
                + "{\"url\":\"" + base + "/ad1\",\"timeout\":1},{\"url\":\"" + base + "/ad2\",\"timeout\":9}]}";
    }

    @Before public void setUp() throws Exception {
        AdController c = AdController.getInstance();
        c.initialized = false;
        c.lastResult = null;
        c.isShowing = false;
        c.adUnitLoader = null;
        c.adUnitConfig = null;
        c.webView = null;
        c.adContainer = null;
        c.adView = null;
        DimensionUtils.INSTANCE.activity = null;
        FloatingAdView.savedPosition.set(-1, -1);
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = new TestServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MirrorApi.setWebAdListener(new MirrorWebAdListener() {
            @Override public void onWebAdLoaded() { events.add("loaded"); }
            @Override public void onWebAdLoadFailed(String msg) { events.add("loadFailed:" + msg); }
            @Override public void onWebAdPlayStart() { events.add("playStart"); }
            @Override public void onWebAdPlayFailed(String msg) { events.add("playFailed:" + msg); }
            @Override public void onWebAdClose() { events.add("close"); }
            @Override public void onReward(String msg) { events.add("reward:" + msg); }
        });
        MirrorApi.setMirrorInterstitialListener(new MirrorInterstitialAdListener() {
            @Override public void onInterstitialAdLoaded(Map<String, Object> args) { events.add("iLoaded"); }
            @Override public void onInterstitialAdLoadFailed(Map<String, Object> args) { events.add("iLoadFailed"); }
            @Override public void onInterstitialAdPlayStart(Map<String, Object> args) { events.add("iPlayStart"); }
            @Override public void onInterstitialAdPlayFailed(Map<String, Object> args) { events.add("iPlayFailed"); }
            @Override public void onInterstitialAdClose(Map<String, Object> args) { events.add("iClose"); }
        });
    }

    @After public void tearDown() {
        server.close();
    }

    @Test public void initSuccessShowsFloatingAdAndLoadsFirstEntry() {
        String base = "http://" + server.host();
        server.answer("/sdk/init/MirrorSDK", 200, "{\"success\":true,\"result\":" + config(base, true) + "}");
        MirrorApi.doInit(activity, server.host(), "info", "agent");
        AdController c = AdController.getInstance();
        waitFor(() -> c.webView != null);

        assertTrue(c.initialized);
        assertTrue(server.requests.get(0).contains("\"agentId\":\"agent\""));
        assertEquals(base + "/ad1", shadowOf(c.webView).getLastLoadedUrl());
        assertNotNull(c.adView.getParent());

        MirrorApi.chromeClient.onProgressChanged(c.webView, 100);
        assertTrue(MirrorApi.isReady());
        assertEquals(List.of("loaded", "iLoaded"), events);
    }
}
