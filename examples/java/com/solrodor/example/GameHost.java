/*
 * Runs one scripted pass through the analytics and ad SDK as a single JUnit test, printing each
 * observed result with an "[example]" prefix. Every step makes one SDK call and then blocks in
 * waitFor, which drains the main looper and sleeps until a condition holds or 15 seconds pass. The
 * test observes the SDK through the Unity messages the bridge sends, the next activity the game
 * starts, and lines in Robolectric's log. State moves between steps only through SDK singletons
 * and the static rewarded flag, so the steps must run in this order.
 */
package com.solrodor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.project.mirrorcore.MirrorAnalyticsSDK;
import com.project.mirrorcore.MirrorPro;
import com.project.mirrorunitybridge.MirrorUnityApi;
import com.solrodor.core.AdController;
import com.solrodor.core.AdKeys;
import com.squareup.picasso.PicassoProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * A host app for the SDK, run under Robolectric, which stands for Android here. GameActivity is
 * the game: it hands Unity's bridge its activity and starts the SDK. The rest does what the
 * engine, the system and the renderer would: it calls the bridge and the facade, starts the ad
 * screens that the SDK asks for, and reports a loaded page. Start the stub server first; its
 * address is -Dstub=host:port (127.0.0.1:8080 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    /**
     * Read once when the class loads. It is passed as the first argument of mirrorInit and also
     * forms the IP lookup and log URLs.
     */
    static final String STUB = System.getProperty("stub", "127.0.0.1:8080");

    public static class GameActivity extends Activity {
        @Override protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The bridge receives its activity through this static field, so the field must be set
            // before mirrorInit runs.
            UnityPlayer.currentActivity = this;
            MirrorUnityApi.mirrorInit(STUB, "init-1");
        }
    }

    /**
     * Set by the reward callback and polled by waitFor in playAdScreen. It is volatile so the
     * polling loop always reads the latest value.
     */
    static volatile boolean rewarded = false;

    @Test public void run() {
        // Set before the activity is built: onCreate starts init, and requestIp reads ipLookupUrl
        // when it builds the request.
        MirrorAnalyticsSDK.mirrorGetInstance().ipLookupUrl = "http://" + STUB + "/ip";
        MirrorAnalyticsSDK.mirrorGetInstance().logEndpoint = "http://" + STUB + "/log";
        // Registers Picasso's content provider so that Picasso has a context before any ad image
        // loads.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // setup() runs create, start and resume, so mirrorInit has already been called when this
        // returns.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        print("mirrorInit -> " + unityMessage("onMirrorInitializationComplete"));

        // What Adjust's attribution server would report for this install.
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Organic";
        attribution.campaign = "spring";
        attribution.adid = "example-adid";
        // Hands the attribution to Adjust. The attribution listener that initThirdPartySdks
        // installed then reports it to Unity, and the next line waits for that report.
        Adjust.giveAttribution(attribution);
        print("attribution -> " + unityMessage("onMirrorAttributionChanged"));

        MirrorPro pro = MirrorPro.shareInstance();
        // Both listeners are set before MirrorOnInitPro, so callbacks fired during ad init reach
        // them.
        pro.MirrorSetListener(new MirrorPro.WebAdListener() {
            @Override public void onWebAdLoaded() { print("web ad loaded"); }
            @Override public void onWebAdPlayStart() { print("web ad play start"); }
            @Override public void onWebAdClose() { print("web ad close"); }
            // rewarded is the signal that playAdScreen waits on for the web ad.
            @Override public void onReward(String message) { print("reward " + message); rewarded = true; }
            @Override public void onWebAdPlayFailed(String message) { print("web ad play failed " + message); }
            @Override public void onWebAdLoadFailed(String message) { print("web ad load failed " + message); }
        });
        pro.MirrorSetInterstitialAdListener(new MirrorPro.InterstitialAdListener() {
            @Override public void onInterstitialAdLoadFailed(Map<String, Object> m) { print("interstitial load failed"); }
            @Override public void onInterstitialAdClose(Map<String, Object> m) { print("interstitial close"); }
            @Override public void onInterstitialAdPlayStart(Map<String, Object> m) { print("interstitial play start"); }
            @Override public void onInterstitialAdLoaded(Map<String, Object> m) { print("interstitial loaded"); }
            @Override public void onInterstitialAdPlayFailed(Map<String, Object> m) { print("interstitial play failed"); }
        });
        // Ad init runs with the game activity. It creates the WebView that the next line polls
        // for.
        pro.MirrorOnInitPro(game.get(), null);
        waitFor(() -> AdController.getInstance().webView != null);
        // A non-null parent means the floating ad view is attached to a window.
        print("ad init -> floating ad shown: " + (AdController.getInstance().adView.getParent() != null));
        // Reports the first ad page as loaded before readiness is queried.
        pageLoaded();
        print("MirrorIsReady -> " + pro.MirrorIsReady() + ", MirrorEnableInterstitialAd -> " + pro.MirrorEnableInterstitialAd());

        pro.MirrorShowInterstitialAd();
        // The interstitial is done once its close button is visible, which CountdownTask sets when
        // the count runs out.
        playAdScreen(game, close -> close.getVisibility() == View.VISIBLE);

        // The web ad is shown twice, with the page reported loaded in between. Only the second
        // call is followed by a started ad screen.
        pro.MirrorShowWebAd();
        waitFor(() -> AdController.getInstance().webView != null);
        pageLoaded();
        pro.MirrorShowWebAd();
        // Done once the reward callback has set rewarded.
        playAdScreen(game, close -> rewarded);

        MirrorUnityApi.mirrorTrackEvent("level_up", "{\"level\":3}");
        // Reads the newest event Adjust recorded, so the print shows the params of this call.
        print("mirrorTrackEvent -> Adjust got " + Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1).callbackParameters);
        // The count is taken before mirrorLog, so the wait below needs a new "send success" line
        // and not an earlier one.
        long sent = sentLogs();
        MirrorUnityApi.mirrorLog("level_complete", "{\"level\":3,\"stars\":2}");
        waitFor(() -> sentLogs() > sent);
        print("mirrorLog -> log sink answered: send success");
        print("mirrorGetAttributeInfo -> " + MirrorUnityApi.mirrorGetAttributeInfo());
    }

    /** What the renderer reports when the ad page has loaded. */
    static void pageLoaded() {
        WebView webView = AdController.getInstance().webView;
        // A progress of 100 passed through the client's onProgressChanged is the page-loaded
        // signal.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
    }

    /** Starts the ad screen that the SDK asked for, waits until it is done and taps close. */
    static void playAdScreen(ActivityController<GameActivity> game, Predicate<View> done) {
        // Consumes the next intent the game started. Robolectric returns null when there is none,
        // and the next line then throws.
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        print("started " + intent.getComponent().getShortClassName());
        // Pausing the game first lets ActivityTracker schedule the floating ad's detach, as a real
        // launch would.
        game.pause();
        // Robolectric does not start the intent by itself, so the ad activity is built from the
        // intent and set up here.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(classOf(intent), intent).setup();
        // Finds the close button by the tag defined in AdKeys.
        View close = screen.get().getWindow().getDecorView().findViewWithTag(AdKeys.CLOSE_BUTTON_TAG);
        waitFor(() -> done.test(close));
        close.performClick();
        screen.pause().stop().destroy();
        game.resume();
        // Runs what the resume posted, such as ActivityTracker's prepareInterstitialAd.
        idle();
    }

    static Class<? extends Activity> classOf(Intent intent) {
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many logs the log sink took, as LogSendCallback reports them. */
    static long sentLogs() {
        // Counts every matching line since the test started, so callers compare the result against
        // an earlier count.
        return ShadowLog.getLogsForTag("MirrorAnalyticsSDK").stream().filter(l -> l.msg.equals("send success")).count();
    }

    static String unityMessage(String method) {
        waitFor(() -> UnityPlayer.sentMessages.stream().anyMatch(m -> m[1].equals(method)));
        // Each message is an array with the method name at index 1. This returns index 2, the
        // payload, of the newest matching message.
        return UnityPlayer.sentMessages.stream().filter(m -> m[1].equals(method)).reduce((a, b) -> b).get()[2];
    }

    static void waitFor(BooleanSupplier condition) {
        // The timeout covers the round trips to the stub server, so the failure message points at
        // the server.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("no answer: is the stub server running on " + STUB + "?");
            idle();
        }
    }

    static void idle() {
        // Runs every main-looper task that is due. The short sleep then gives background threads,
        // such as HTTP calls and the Timer, time to progress before the next check.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
