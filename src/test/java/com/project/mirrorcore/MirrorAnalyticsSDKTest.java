/*
 * Robolectric tests for the analytics singleton's init flow, consent extras, event logging, Adjust
 * forwarding, attribution handling and heartbeat timing. A local TestServer answers the IP lookup
 * and the log posts, and setUp resets the shared singletons, the heartbeat reporter and the UMP
 * consent fields so each test starts from the state before init. Outcomes arrive through callbacks
 * that the test waits for with waitFor, and they are collected into thread-safe lists. Logged
 * events are read back from the server's recorded requests, each of which is a path followed by
 * its JSON body.
 */
package com.project.mirrorcore;

import static com.solrodor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.lifecycle.Lifecycle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.project.mirrorcore.heartbeat.HeartbeatReporter;
import com.solrodor.core.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MirrorAnalyticsSDKTest {
    /**
     * Shared with MirrorProTest as the lookup answer for a non-European user.
     */
    public static final String NON_EU = "{\"data\":{\"ip\":\"1.2.3.4\",\"isEuropean\":false}}";
    static final Map<String, Object> DEFAULT_CONSENT = Map.of("eea", false, "ad_personalization", true, "ad_user_data", true);
    TestServer server;
    ActivityController<Activity> controller;
    Activity activity;
    SharedPreferences prefs;
    ConsentInformation ump;
    /**
     * Both are process-wide singletons, so setUp must restore their fields before every test.
     */
    MirrorAnalyticsSDK sdk = MirrorAnalyticsSDK.mirrorGetInstance();
    HeartbeatReporter beat = HeartbeatReporter.InstanceHolder.instance;
    /**
     * Thread-safe, because results are added by callbacks that the test polls for rather than
     * receiving them inline.
     */
    final List<String> results = new CopyOnWriteArrayList<>();
    final MirrorAnalyticsSDK.MirrorInitializationCallback callback = (ok, msg) -> results.add(ok + " " + msg);

    @Before public void setUp() throws Exception {
        server = new TestServer().answer("/log", 200, "");
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        resetSdk(server);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Clears queued reporter messages and timing state; the 10000 ms delay matches the 10 s
        // first step that the heartbeat test expects.
        beat.removeMessages(19);
        beat.running = false;
        beat.intervalIndex = 0;
        beat.accumulatedSeconds.set(0);
        beat.delayMillis = 10000;
        ump = UserMessagingPlatform.getConsentInformation(activity);
        // Default UMP answers: no form, status unknown, OBTAINED once a form is shown, and no
        // errors.
        ump.formAvailable = false;
        ump.consentStatus = ConsentStatus.UNKNOWN;
        ump.statusAfterForm = ConsentStatus.OBTAINED;
        ump.updateError = null;
        ump.formLoadError = null;
    }

    /** Puts the SDK, its statics and the stored preferences back to before init; lookup and log go to the server. */
    public static void resetSdk(TestServer server) {
        MirrorAnalyticsSDK sdk = MirrorAnalyticsSDK.mirrorGetInstance();
        sdk.initState.set(0);
        // Allows two retries after the first lookup, giving three /ip requests when every attempt
        // fails.
        sdk.ipRetryCount.set(2);
        sdk.logger = null;
        sdk.appContext = null;
        sdk.attributionState = null;
        sdk.attributionCallback = null;
        sdk.extras = new HashMap<>();
        sdk.ip = "";
        sdk.ipListener = null;
        sdk.nonEuropeanCallback = null;
        // Sends both the lookup and the log posts to this test's server.
        sdk.ipLookupUrl = server.url("/ip");
        sdk.logEndpoint = server.url("/log");
        AnalyticsLogger.producerClient = null;
        AttributionState.consentMap = null;
        ConsentManager.instance = null;
        // Clears stored TCF strings and any saved attribution so nothing carries into the next
        // test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        Adjust.trackedEvents.clear();
    }

    @After public void tearDown() {
        server.close();
    }

    void init(String answer) {
        server.answer("/ip", 200, answer);
        sdk.mirrorInit(activity, "host:1", callback);
        waitFor(() -> !results.isEmpty());
    }

    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new AssertionError(text, e);
        }
    }

    List<JSONObject> logs(String event) {
        // Each recorded request is the path, a space, then the body, so substring(5) drops the
        // /log prefix before parsing.
        return server.requests.stream().filter(r -> r.startsWith("/log ")).map(r -> json(r.substring(5)))
                .filter(j -> event.equals(j.optString("eventName"))).collect(Collectors.toList());
    }

    @Test public void nonEuropeanInitGivesDefaultConsentAndStartsSdks() {
        List<String> ips = new CopyOnWriteArrayList<>();
        sdk.ipListener = ips::add;
        server.answer("/ip", 200, NON_EU);
        sdk.mirrorInit(activity, "host:1", callback);
        // A second call while the first lookup is still running answers at once with init state 1,
        // before any success.
        sdk.mirrorInit(activity, "host:1", callback);
        assertEquals(List.of("false init state 1"), results);
        waitFor(() -> results.size() == 2);
        assertEquals("true success", results.get(1));
        assertEquals(List.of("1.2.3.4"), ips);
        assertEquals(DEFAULT_CONSENT, sdk.extras);
        assertSame(sdk.extras, AttributionState.consentMap);
        assertTrue(beat.running);
        // After success, a call reports state 2 and makes no further lookup, leaving one /ip
        // request in total.
        sdk.mirrorInit(activity, "host:1", callback);
        assertEquals("true init state 2", results.get(2));
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/ip")).count());
    }

    @Test public void ipLookupFailuresRetryThenReportAndReset() throws Exception {
        // Binding and then closing a loopback port leaves a port that refuses connections, so
        // every lookup attempt fails to connect.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            sdk.ipLookupUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/ip";
        }
        sdk.mirrorInit(activity, "host:1", callback);
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("false request ip fail|"));
        // The retries are used up and init state returns to 0, so mirrorInit can be tried again.
        assertEquals(0, sdk.ipRetryCount.get());
        assertEquals(0, sdk.initState.get());

        results.clear();
        sdk.ipRetryCount.set(2);
        sdk.ipLookupUrl = server.url("/ip");
        server.answer("/ip", 500, "oops");
        sdk.mirrorInit(activity, "host:1", callback);
        waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("false request ip parse error|"));
        // A 500 reply is reported as a parse error after the first request and two retries.
        assertEquals(3, server.requests.stream().filter(r -> r.startsWith("/ip")).count());
        assertEquals(0, sdk.initState.get());
        assertNull(AnalyticsLogger.producerClient);

        results.clear();
        sdk.ipRetryCount.set(1);
        sdk.ipLookupUrl = server.url("/ipv4");
        server.answer("/ipv4", 200, "{\"code\":0}");
        sdk.mirrorInit(activity, "host:1", callback);
        waitFor(() -> !results.isEmpty());
        assertEquals("false request ip parse error|no data", results.get(0));
        // The prefix filter also counts /ipv4: three earlier requests plus one try and one retry
        // make five.
        assertEquals(5, server.requests.stream().filter(r -> r.startsWith("/ip")).count());
        assertEquals(0, sdk.initState.get());
    }

    @Test public void europeanInitTurnsStoredTcfIntoExtrasWhateverUmpAnswers() {
        String vendor = "0".repeat(754) + "1";
        // Purpose consents 1101111111 lack only purpose 3, and the vendor string sets bit 755; the
        // expected extras have ad_personalization false and ad_user_data true.
        prefs.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "1101111111")
                .putString("IABTCF_VendorConsents", vendor).commit();
        ump.formAvailable = true;
        ump.consentStatus = ConsentStatus.REQUIRED;
        init("{\"data\":{\"ip\":\"5.6.7.8\",\"isEuropean\":true}}");
        assertEquals(List.of("true success"), results);
        // The required form was shown, and UMP moved to statusAfterForm.
        assertEquals(ConsentStatus.OBTAINED, ump.consentStatus);
        assertEquals(Map.of("eea", true, "ad_personalization", false, "ad_user_data", true), sdk.extras);
        assertSame(sdk.extras, AttributionState.consentMap);
        assertTrue(beat.running);

        prefs.edit().clear().commit();
        server.answer("/ip2", 200, "{\"data\":{\"ip\":\"5.6.7.8\"}}");
        sdk.ipLookupUrl = server.url("/ip2");
        FormError error = new FormError(1, "x");
        // Each outcome changes one UMP answer from the form-required baseline: an update error, no
        // form, a form load error, not required, or REQUIRED after the form.
        List<Runnable> outcomes = List.of(() -> ump.updateError = error, () -> ump.formAvailable = false,
                () -> ump.formLoadError = error, () -> ump.consentStatus = ConsentStatus.NOT_REQUIRED,
                () -> ump.statusAfterForm = ConsentStatus.REQUIRED);
        for (Runnable outcome : outcomes) {
            ump.formAvailable = true;
            ump.consentStatus = ConsentStatus.REQUIRED;
            ump.statusAfterForm = ConsentStatus.OBTAINED;
            ump.updateError = ump.formLoadError = null;
            outcome.run();
            results.clear();
            // Extras and init state are reset so each outcome runs a fresh init; with the stored
            // TCF cleared and no isEuropean in the reply, the default consent is expected every
            // time.
            sdk.extras = new HashMap<>();
            sdk.initState.set(0);
            sdk.mirrorInit(activity, "host:1", callback);
            waitFor(() -> !results.isEmpty());
            assertEquals(List.of("true success"), results);
            assertEquals(DEFAULT_CONSENT, sdk.extras);
            assertNull(sdk.nonEuropeanCallback);
        }
    }

    @Test public void cpEventReachesLogSinkWithCommonFields() throws Exception {
        // Sent before init, so no early log must reach the server.
        sdk.mirrorCPTrankEvent("early", Map.of("a", 1));
        init(NON_EU);
        sdk.mirrorCPTrankEvent("level_up", Map.of("level", 3, "mode", "hard"));
        sdk.mirrorCPTrankEvent("no_params", null);
        waitFor(() -> logs("level_up").size() == 1 && logs("no_params").size() == 1);
        JSONObject log = logs("level_up").get(0);
        for (String key : List.of("gameName", "deviceId", "idfa", "idfv", "androidId", "sessionId", "appVersion")) {
            assertTrue(key, log.has(key));
        }
        assertEquals("1.2.3.4", log.getString("clientIp"));
        assertEquals(activity.getPackageName(), log.getString("package"));
        assertEquals("android", log.getString("platform"));
        // clientTs is in seconds and may differ from the test clock by up to 5 s.
        assertEquals(System.currentTimeMillis() / 1000, log.getLong("clientTs"), 5);
        JSONObject value = json(log.getString("value"));
        assertEquals(3, value.getInt("level"));
        assertEquals("hard", value.getString("mode"));
        // The value is the params map serialized as a JSON string with exactly its two keys; null
        // params leave the value key out.
        assertEquals(2, value.length());
        assertFalse(logs("no_params").get(0).has("value"));
        assertTrue(logs("early").isEmpty());
    }

    @Test public void trackEventGoesToAdjustWithParams() {
        sdk.mirrorTrackEvent("purchase", Map.of("price", 9.99, "sku", "gem"));
        sdk.mirrorTrackEvent("open", null);
        assertEquals(2, Adjust.trackedEvents.size());
        AdjustEvent event = Adjust.trackedEvents.get(0);
        assertEquals("purchase", event.eventToken);
        // Callback parameter values are expected as strings, so 9.99 arrives as the string 9.99;
        // the event token is the name passed in.
        assertEquals(Map.of("price", "9.99", "sku", "gem"), event.callbackParameters);
        assertEquals("open", Adjust.trackedEvents.get(1).eventToken);
        // Null params give an event with no callback parameters.
        assertTrue(Adjust.trackedEvents.get(1).callbackParameters.isEmpty());
    }

    @Test public void attributionIsKeptSavedReportedAndHandedToApp() throws Exception {
        List<Map<String, Object>> before = new CopyOnWriteArrayList<>();
        List<Map<String, Object>> after = new CopyOnWriteArrayList<>();
        sdk.mirrorSetAttributionChangedCallback(before::add);
        init(NON_EU);
        assertNull(sdk.mirrorGetAttributionData());
        AdjustAttribution first = new AdjustAttribution();
        first.network = "net1";
        Adjust.giveAttribution(first);
        assertEquals(1, before.size());
        assertEquals("net1", before.get(0).get("network"));

        // Registering again replaces the first callback, which keeps its single map.
        sdk.mirrorSetAttributionChangedCallback(after::add);
        AdjustAttribution second = new AdjustAttribution();
        second.trackerToken = "tt";
        second.network = "net2";
        second.adid = "ad2";
        Adjust.giveAttribution(second);
        // Unset attribution fields, including fbInstallReferrer, are expected as the string null.
        Map<String, Object> expected = new HashMap<>(Map.of("trackerToken", "tt", "trackerName", "null",
                "network", "net2", "campaign", "null", "adgroup", "null", "creative", "null", "adid", "ad2"));
        expected.put("fbInstallReferrer", "null");
        assertEquals(List.of(expected), after);
        assertEquals(1, before.size());
        assertEquals(expected, sdk.mirrorGetAttributionData());
        assertEquals("net2", json(prefs.getString("MIRROR_SP_KEY_ADJUST_LOCAL", "{}")).getString("network"));

        // There is one attr_on log per attribution; the filter finds the second one by its adid.
        waitFor(() -> logs("attr_on").size() == 2);
        JSONObject value = json(logs("attr_on").stream()
                .filter(l -> l.optString("value").contains("ad2")).findFirst().get().getString("value"));
        assertEquals("adjust", value.getString("attr_name"));
        assertEquals("ad2", value.getString("attr_id"));
        assertEquals("net2", value.getString("network"));

        sdk.attributionState = null;
        // With the in-memory state gone, the saved JSON is read back, and it holds only the three
        // fields that were set.
        assertEquals(Map.of("trackerToken", "tt", "network", "net2", "adid", "ad2"), sdk.mirrorGetAttributionData());
        prefs.edit().clear().commit();
        // After the preferences are cleared as well, no attribution data is returned.
        assertNull(sdk.mirrorGetAttributionData());
    }

    void advance(long millis) {
        // Moves the paused main looper's clock forward and runs every message that falls due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test public void heartbeatStepsWhileResumedAndKeepsRemainderAcrossPause() {
        init(NON_EU);
        long total = 0;
        // The interval steps are 10, 20, 30, 60 and 60 s; each total changes only at the exact
        // millisecond, giving 10, 30, 60, 120 and 180.
        for (int step : new int[] {10, 20, 30, 60, 60}) {
            advance(step * 1000L - 1);
            assertEquals(total, beat.accumulatedSeconds.get());
            advance(1);
            assertEquals(total += step, beat.accumulatedSeconds.get());
        }
        waitFor(() -> logs("native_heartbeat").size() == 5);
        // Sorted because the five log posts may arrive in any order.
        assertEquals(List.of(10L, 30L, 60L, 120L, 180L), logs("native_heartbeat").stream()
                .map(l -> json(l.optString("value")).optLong("passTime")).sorted().collect(Collectors.toList()));

        advance(25000);
        controller.pause();
        // Paused 25 s into a 60 s interval, so 35000 ms remain and are kept across the pause.
        assertEquals(35000, beat.delayMillis);
        advance(100000);
        assertEquals(180, beat.accumulatedSeconds.get());
        controller.resume();
        advance(34999);
        assertEquals(180, beat.accumulatedSeconds.get());
        advance(1);
        // The remainder runs out after resume and adds a full 60 s step.
        assertEquals(240, beat.accumulatedSeconds.get());

        advance(59500);
        controller.pause();
        advance(3000);
        beat.onStateChanged(null, Lifecycle.Event.ON_PAUSE);
        // A second pause event after 3 s of being paused still leaves 500 ms, which is 60000 minus
        // 59500, so paused time is not counted.
        assertEquals(500, beat.delayMillis);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The total is expected to reach 300 on resume without the clock being moved forward.
        assertEquals(300, beat.accumulatedSeconds.get());
    }
}
