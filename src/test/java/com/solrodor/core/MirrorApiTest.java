/*
 * Tests the ad SDK, under Robolectric, through MirrorApi and the AdController singleton. The areas
 * covered are the init request, request retries, round robin over ad entries, load-failure
 * reasons, floating-ad placement and gestures, activity tracking, and the countdown activities for
 * interstitial and rewarded ads. The singleton, DimensionUtils.INSTANCE.activity and
 * FloatingAdView.savedPosition outlive each test, so setUp calls resetAds before anything else.
 * Both listener kinds append short tags to events, so each assertion checks which callbacks fired
 * and in what order. The main looper does not run by itself here, so tests idle it to deliver
 * posted work.
 */
package com.solrodor.core;

import static com.solrodor.core.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MirrorApiTest {
    TestServer server;
    ActivityController<Activity> host;
    Activity activity;
    /**
     * The list allows appends from other threads while the test thread reads it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Builds the ad config: a 64*64 frame, minSize 5*7, maxSize 25*50, interClose 2, and two
     * entries with timeouts 1 and 9. The tests later expect the interstitial countdown to start at
     * 2, taken from interClose. The rewarded countdown starts at 1, taken from the first entry's
     * timeout.
     */
    static String config(String base, boolean interstitial) {
        return "{\"enabled\":true,\"image\":\"" + base + "/image.png\",\"frameSize\":\"64*64\",\"minSize\":\"5*7\","
                + "\"maxSize\":\"25*50\",\"interstitial\":" + interstitial + ",\"interClose\":2,\"entries\":["
                + "{\"url\":\"" + base + "/ad1\",\"timeout\":1},{\"url\":\"" + base + "/ad2\",\"timeout\":9}]}";
    }

    @Before public void setUp() throws Exception {
        resetAds();
        server = new TestServer();
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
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

    /** Puts the ad SDK back to before init, with no listeners and no activity. */
    public static void resetAds() {
        AdController c = AdController.getInstance();
        c.initialized = false;
        c.lastResult = null;
        c.isShowing = false;
        c.adConfig = null;
        c.currentEntry = null;
        c.webView = null;
        c.adContainer = null;
        c.adView = null;
        c.webAdListener = null;
        c.interstitialListener = null;
        DimensionUtils.INSTANCE.activity = null;
        // (-1, -1) marks that there is no saved position. New floating views then take their
        // origin from the config instead.
        FloatingAdView.savedPosition.set(-1, -1);
        // Registers Picasso's content provider, which gives Picasso its context, before any code
        // loads the floating ad's image.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After public void tearDown() {
        server.close();
    }

    @Test public void initSuccessShowsFloatingAdAndLoadsFirstEntry() {
        String base = "http://" + server.host();
        // The init endpoint wraps the config in "result" when "success" is true.
        server.answer("/sdk/init/MirrorSDK", 200, "{\"success\":true,\"result\":" + config(base, true) + "}");
        MirrorApi.doInit(activity, server.host(), "info", "agent");
        AdController c = AdController.getInstance();
        // Init finishes off the test thread. waitFor runs the main looper until the first entry's
        // WebView exists.
        waitFor(() -> c.webView != null);

        assertTrue(c.initialized);
        assertTrue(server.requests.get(0).contains("\"agentId\":\"agent\""));
        assertEquals(base + "/ad1", shadowOf(c.webView).getLastLoadedUrl());
        // The config sets interstitial to true, so init is expected to attach the floating ad as
        // well.
        assertNotNull(c.adView.getParent());

        // Progress 100 counts as a finished load. It must notify the web listener first and then
        // the interstitial listener.
        MirrorApi.chromeClient.onProgressChanged(c.webView, 100);
        assertTrue(MirrorApi.isReady());
        assertEquals(List.of("loaded", "iLoaded"), events);
    }

    @Test public void initFailureAnswerLeavesSdkUninitialised() {
        server.answer("/sdk/init/MirrorSDK", 200, "{\"success\":false,\"message\":\"unknown app\"}");
        MirrorApi.doInit(activity, server.host(), "info", "agent");
        // The test waits until the server has seen the request, then idles the looper. Any result
        // posted back has therefore run before the checks.
        waitFor(() -> server.requests.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdController.getInstance().initialized);
        assertNull(AdController.getInstance().adConfig);
    }

    @Test public void requestTaskRetriesThenReportsFailure() throws Exception {
        server.answer("/fail", 500, "busy");
        List<String> outcome = new CopyOnWriteArrayList<>();
        MirrorParams.RequestCallback callback = new MirrorParams.RequestCallback() {
            @Override public void onSuccess(String body) { outcome.add("ok " + body); }
            @Override public void onFailure(int code, String message) { outcome.add("fail " + code); }
        };
        // The arguments are a 2000 ms timeout, 3 attempts, a 1 ms gap and false as the last flag.
        // With false the callback runs before run() returns. Three 500 answers give three requests
        // and a single "fail 500".
        new RequestTask(new MirrorParams.RequestConfig(server.url("/fail"), "{}", AdKeys.CONTENT_TYPE,
                MirrorParams.withDefaults(null), 2000, 3, 1L, callback, false)).run();
        assertEquals(3, server.requests.size());
        assertEquals(List.of("fail 500"), outcome);

        // The port is read before close. The retry then gets a refused connection, which is
        // reported as code -1.
        String refused = "http://127.0.0.1:" + server.server.getAddress().getPort() + "/fail";
        server.close();
        new RequestTask(new MirrorParams.RequestConfig(refused, "{}", AdKeys.CONTENT_TYPE,
                MirrorParams.withDefaults(null), 2000, 2, 1L, callback, true)).run();
        // With the last flag true, run() returns before the callback. The failure only shows up
        // once the main looper is idled.
        assertEquals(1, outcome.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("fail 500", "fail -1"), outcome);
    }

    /**
     * Sets the init state directly, so the ad tests need no network init.
     */
    void ready(String base, boolean interstitial) {
        AdController.getInstance().initialized = true;
        AdController.getInstance().adConfig = new AdConfig(config(base, interstitial));
        DimensionUtils.INSTANCE.activity = activity;
    }

    @Test public void webAdTakesEntriesRoundRobin() {
        // Robolectric's WebView only records loaded URLs, so nothing has to listen on port 1.
        ready("http://127.0.0.1:1", false);
        String[] urls = new String[3];
        WebView[] views = new WebView[3];
        // Each call makes a new WebView on the next entry, wrapping after the last: ad1, ad2, ad1.
        // The old views are destroyed, yet all three stay in the container with the newest last.
        for (int i = 0; i < 3; i++) {
            MirrorApi.loadWebAd();
            views[i] = AdController.getInstance().webView;
            urls[i] = shadowOf(views[i]).getLastLoadedUrl();
        }
        assertArrayEquals(new String[]{"http://127.0.0.1:1/ad1", "http://127.0.0.1:1/ad2", "http://127.0.0.1:1/ad1"}, urls);
        FrameLayout container = AdController.getInstance().adContainer;
        assertEquals(3, container.getChildCount());
        assertSame(views[2], container.getChildAt(2));
        assertTrue(shadowOf(views[0]).wasDestroyCalled() && shadowOf(views[1]).wasDestroyCalled());
        // The config sets interstitial to false here, so only the web listener hears of the load.
        MirrorApi.chromeClient.onProgressChanged(AdController.getInstance().webView, 100);
        assertEquals(List.of("loaded"), events);
    }

    /**
     * The first call has no config and no activity, and reports "no activity". The activity check
     * therefore comes before the readiness check. The interstitial listener also gets iLoadFailed
     * only while the config marks the ad as interstitial.
     */
    @Test public void webAdLoadFailureReasons() {
        MirrorApi.loadWebAd();
        ready("http://127.0.0.1:1", true);
        DimensionUtils.INSTANCE.activity = null;
        MirrorApi.loadWebAd();
        DimensionUtils.INSTANCE.activity = activity;
        AdController.getInstance().adConfig.entries.clear();
        MirrorApi.loadWebAd();
        AdController.getInstance().adConfig = null;
        MirrorApi.loadWebAd();
        assertEquals(List.of("loadFailed:load web ad - no activity",
                "loadFailed:load web ad - no activity", "iLoadFailed",
                "loadFailed:load web ad - no ad unit", "iLoadFailed",
                "loadFailed:load web ad - reason: not ready"), events);
    }

    /**
     * With maxSize 25*25 the frame starts at (80, 117): 25% of 320, and 25% of 470 truncated. At
     * 50*50 it is centred on the point, giving (160-32, 235-32). At 75*90 it ends on the point,
     * giving (240-64, 423-64). A maxSize of -1 falls back to minSize, giving (5, 7).
     */
    @Test public void floatingAdOriginFollowsMaxAndMinSize() {
        // Robolectric's default screen is 320x470 px; the frame is 64x64.
        int[][] cases = {{25, 25, 80, 117}, {50, 50, 128, 203}, {75, 90, 176, 359}, {-1, -1, 5, 7}};
        for (int[] c : cases) {
            AdController.getInstance().adConfig = new AdConfig("{\"image\":\"http://127.0.0.1:1/i.png\","
                    + "\"minSize\":\"5*7\",\"maxSize\":\"" + c[0] + "*" + c[1] + "\"}");
            WindowManager.LayoutParams params = (WindowManager.LayoutParams)
                    new FloatingAdView(new MutableContextWrapper(activity)).getLayoutParams();
            assertEquals(c[2] + "," + c[3], params.x + "," + params.y);
        }
        // A saved position takes precedence over the config.
        FloatingAdView.savedPosition.set(11, 12);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams)
                new FloatingAdView(new MutableContextWrapper(activity)).getLayoutParams();
        assertEquals("11,12", params.x + "," + params.y);
    }

    @Test public void floatingAdDragsFadesAndTapOpensInterstitial() {
        ready("http://127.0.0.1:1", true);
        // The floating view is attached through a posted task, so the looper must be idled before
        // adView has a parent.
        MirrorApi.prepareInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        FloatingAdView view = AdController.getInstance().adView;
        assertNotNull(view.getParent());
        // 31 seconds without a touch leave the view faded to 0.4 alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(0.4f, view.getAlpha(), 0.001f);

        // These two fields mark an ad as loaded without a page load, so the tap has something to
        // show.
        AdController.getInstance().lastResult = Boolean.TRUE;
        AdController.getInstance().webView = new WebView(activity);
        long t = SystemClock.uptimeMillis();
        // A touch restores full opacity at once.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(1f, view.getAlpha(), 0.001f);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 300, 0));
        // 168,268 is the touch point 200,300 less half the 64-pixel frame, so the frame follows
        // the finger by its centre. The position is also stored in the static savedPosition.
        assertEquals(new Point(168, 268), FloatingAdView.savedPosition);
        assertEquals(168, ((WindowManager.LayoutParams) view.getLayoutParams()).x);
        // Lifting the finger, even after this drag, starts the interstitial activity. It passes on
        // interClose 2 from the config.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 300, 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(IAInterstitialAndroidActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("interClose", 0));
        // The fade timer restarts after the touch, so the view fades again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(0.4f, view.getAlpha(), 0.001f);
    }

    @Test public void activityTrackerKeepsFloatingAdOnAppActivity() {
        ready("http://127.0.0.1:1", true);
        ActivityTracker tracker = new ActivityTracker();
        activity.getApplication().registerActivityLifecycleCallbacks(tracker);
        try {
            MirrorApi.prepareInterstitialAd();
            shadowOf(Looper.getMainLooper()).idle();
            FloatingAdView first = AdController.getInstance().adView;
            // Pausing the host and starting another activity moves tracking to the new activity.
            // The old floating view is removed and replaced by one tied to the new window's token.
            host.pause();
            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(second.get(), DimensionUtils.INSTANCE.activity);
            assertNull(first.getParent());
            FloatingAdView moved = AdController.getInstance().adView;
            assertNotSame(first, moved);
            assertSame(second.get().getWindow().getDecorView().getWindowToken(),
                    ((WindowManager.LayoutParams) moved.getLayoutParams()).token);

            AdController.getInstance().lastResult = Boolean.TRUE;
            AdController.getInstance().webView = new WebView(activity);
            second.pause();
            // NYDataActivity, from this package, does not become the tracked activity. While it is
            // up, the floating ad is taken down and adView is null.
            Robolectric.buildActivity(NYDataActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(second.get(), DimensionUtils.INSTANCE.activity);
            assertNull(AdController.getInstance().adView);
            // Destroying the tracked activity clears DimensionUtils.INSTANCE.activity.
            second.destroy();
            assertNull(DimensionUtils.INSTANCE.activity);
        } finally {
            activity.getApplication().unregisterActivityLifecycleCallbacks(tracker);
        }
    }

    @Test public void interstitialCountsDownFromInterCloseThenCloses() {
        ready("http://127.0.0.1:1", true);
        // With nothing loaded yet, the first call starts a load rather than an activity.
        MirrorApi.showInterstitialAd();
        assertNotNull(AdController.getInstance().webView);
        assertNull(shadowOf(activity).getNextStartedActivity());
        MirrorApi.chromeClient.onProgressChanged(AdController.getInstance().webView, 100);
        MirrorApi.showInterstitialAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<IAInterstitialAndroidActivity> controller =
                Robolectric.buildActivity(IAInterstitialAndroidActivity.class, intent).setup();
        IAInterstitialAndroidActivity ad = controller.get();
        // The timer is cancelled so that the test drives refreshTask by hand, one tick at a time.
        ad.refreshTimer.cancel();
        assertEquals("2", ad.countdownView.getText().toString());
        // The close button is hidden before each of the three ticks. After them the count reads 0
        // and the button is visible.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.INVISIBLE, ad.closeButton.getVisibility());
            ad.refreshTask.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0", ad.countdownView.getText().toString());
        assertEquals(View.VISIBLE, ad.closeButton.getVisibility());
        // The back button does not close the ad. Only the close button does.
        ad.onBackPressed();
        assertFalse(ad.isFinishing());
        ad.closeButton.performClick();
        assertTrue(ad.isFinishing());
        // Destroying the activity releases the WebView. The events show the whole sequence: load,
        // play start, close.
        controller.pause().stop().destroy();
        assertNull(AdController.getInstance().webView);
        assertEquals(List.of("loaded", "iLoaded", "iPlayStart", "iClose"), events);
    }

    @Test public void interstitialPlayFailsWhenNotReady() {
        // Opening and closing NYDataActivity with no ad loaded reports a play failure and a close.
        // The later show also fails: a loaded view alone is not enough while the SDK is
        // uninitialised.
        Robolectric.buildActivity(NYDataActivity.class).create().destroy();
        AdController.getInstance().lastResult = Boolean.TRUE;
        AdController.getInstance().webView = new WebView(activity);
        MirrorApi.showInterstitialAd();
        assertEquals(List.of("iPlayFailed", "iClose", "iPlayFailed"), events);
    }

    @Test public void rewardedAdCountsDownRewardsAndCloses() {
        ready("http://127.0.0.1:1", false);
        MirrorApi.showUrl();
        assertNull(shadowOf(activity).getNextStartedActivity());
        MirrorApi.chromeClient.onProgressChanged(AdController.getInstance().webView, 100);
        // A rewarded show launches WGKCryptEditActivity once the page has loaded. Its countdown
        // starts at 1, from the first entry's timeout.
        MirrorApi.showUrl();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WGKCryptEditActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WGKCryptEditActivity> controller = Robolectric.buildActivity(WGKCryptEditActivity.class, intent).setup();
        WGKCryptEditActivity ad = controller.get();
        ad.timer.cancel();
        assertEquals("1", ad.countdownView.getText().toString());
        for (int i = 0; i < 2; i++) {
            ad.timerTask.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The close button lives in the shared adContainer and is found by its tag, not through
        // the activity.
        AdController.getInstance().adContainer.findViewWithTag(AdKeys.CLOSE_BUTTON_TAG).performClick();
        assertTrue(ad.isFinishing());
        controller.pause().stop().destroy();
        // Closing after the reward leaves nothing ready. The next showUrl loads the second entry
        // instead of starting an activity.
        assertEquals(List.of("loaded", "playStart", "reward:reward", "close"), events);
        assertFalse(MirrorApi.isReady());
        MirrorApi.showUrl();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("http://127.0.0.1:1/ad2", shadowOf(AdController.getInstance().webView).getLastLoadedUrl());

        events.clear();
        // Without a container, LMDInterstitialCloseActivity reports "missing parent panel" and
        // then a close.
        AdController.getInstance().adContainer = null;
        Robolectric.buildActivity(LMDInterstitialCloseActivity.class).create().destroy();
        assertEquals(List.of("playFailed:play failed - missing parent panel", "close"), events);
    }
}
