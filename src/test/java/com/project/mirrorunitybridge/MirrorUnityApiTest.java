/*
 * Tests, under Robolectric, the bridge between Unity and the analytics SDK. Results reach Unity
 * only as entries in UnityPlayer.sentMessages. These tests check that init reports success or
 * failure, and that an attribution change is forwarded to Unity. They also check that event
 * parameters reach the Adjust stub, that logs are posted to the server's /log path, and that bad
 * input is dropped. Each test starts with the shared SDK singleton reset onto a fresh TestServer
 * and with UnityPlayer.currentActivity pointing at a new activity. A test may clear that activity
 * to check that the bridge refuses to work without one.
 */
package com.project.mirrorunitybridge;

import static com.solrodor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.project.mirrorcore.MirrorAnalyticsSDK;
import com.project.mirrorcore.MirrorAnalyticsSDKTest;
import com.solrodor.core.TestServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MirrorUnityApiTest {
    TestServer server;
    Activity activity;
    /**
     * The same singleton serves every test. The resetSdk call in setUp is what gives each test a
     * fresh initState.
     */
    MirrorAnalyticsSDK sdk = MirrorAnalyticsSDK.mirrorGetInstance();

    @Before public void setUp() throws Exception {
        // sentMessages is static, so it is emptied first. Otherwise message(i, ...) would count
        // messages left over from an earlier test.
        UnityPlayer.sentMessages.clear();
        // The SDK's /ip lookup gets the NON_EU answer. /log gets an empty 200, which TestServer
        // sends with no body.
        server = new TestServer().answer("/ip", 200, MirrorAnalyticsSDKTest.NON_EU).answer("/log", 200, "");
        MirrorAnalyticsSDKTest.resetSdk(server);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @After public void tearDown() {
        server.close();
    }

    /**
     * Returns the i-th message sent to Unity since setUp, parsed as JSON. It first checks that the
     * message went to the MirrorCallback object and to the expected method.
     */
    JSONObject message(int i, String method) throws Exception {
        String[] m = UnityPlayer.sentMessages.get(i);
        assertEquals("MirrorCallback", m[0]);
        assertEquals(method, m[1]);
        return new JSONObject(m[2]);
    }

    @Test public void initReportsAndEventsAndAttributionFlow() throws Exception {
        MirrorUnityApi.mirrorInit(server.host(), "cb7");
        // Init answers Unity asynchronously. waitFor keeps the main looper running until the first
        // message arrives.
        waitFor(() -> !UnityPlayer.sentMessages.isEmpty());
        JSONObject done = message(0, "onMirrorInitializationComplete");
        // Joining the three fields into one string lets a single assertion show all of them when
        // it fails.
        assertEquals("true success cb7", done.getBoolean("hasSuccess") + " " + done.getString("msg") + " " + done.getString("callbackId"));
        // Before any attribution exists, the info is the empty object "{}" rather than null or an
        // error.
        assertEquals("{}", MirrorUnityApi.mirrorGetAttributeInfo());

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "net";
        attribution.campaign = "camp";
        // The stub hands the attribution to the listener that init set on AdjustConfig. Message 1
        // is read without waiting, so the forward to Unity must happen synchronously.
        Adjust.giveAttribution(attribution);
        assertEquals("net", message(1, "onMirrorAttributionChanged").getString("network"));
        JSONObject info = new JSONObject(MirrorUnityApi.mirrorGetAttributeInfo());
        // adid is never set, yet getString must find the key. Its value reads back as the text
        // "null".
        assertEquals("camp null", info.getString("campaign") + " " + info.getString("adid"));

        MirrorUnityApi.mirrorTrackEvent("purchase", "{\"sku\":\"gem\",\"n\":2}");
        assertEquals("purchase", Adjust.trackedEvents.get(0).eventToken);
        // The numeric 2 arrives as the string "2", because the callback parameters hold strings
        // only.
        assertEquals(Map.of("sku", "gem", "n", "2"), Adjust.trackedEvents.get(0).callbackParameters);

        MirrorUnityApi.mirrorLog("level_up", "{\"level\":3}");
        waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("level_up")));
        // substring(5) strips the "/log " prefix that TestServer puts before each request body.
        JSONObject log = new JSONObject(server.requests.stream().filter(r -> r.contains("level_up")).findFirst().get().substring(5));
        // The log parameters travel as a JSON string inside the "value" field, so they are parsed
        // a second time.
        assertEquals(3, new JSONObject(log.getString("value")).getInt("level"));
    }

    @Test public void noActivityAndBadJsonSendNothing() throws Exception {
        // Text that is not JSON, a JSON array, and an empty string must each be dropped without
        // throwing.
        MirrorUnityApi.mirrorTrackEvent("e", "not json");
        MirrorUnityApi.mirrorTrackEvent("e", "[1]");
        MirrorUnityApi.mirrorLog("e", "");
        // With no Unity activity, even valid parameters must not reach Adjust.
        UnityPlayer.currentActivity = null;
        MirrorUnityApi.mirrorTrackEvent("e", "{\"a\":1}");
        assertTrue(Adjust.trackedEvents.isEmpty());
        assertEquals("{}", MirrorUnityApi.mirrorGetAttributeInfo());

        // Without an activity, init fails at once. One message is already present with no wait, it
        // reports hasSuccess false, and initState stays 0.
        MirrorUnityApi.mirrorInit(server.host(), "cb9");
        assertEquals(1, UnityPlayer.sentMessages.size());
        JSONObject fail = message(0, "onMirrorInitializationComplete");
        assertEquals("false cb9", fail.getBoolean("hasSuccess") + " " + fail.getString("callbackId"));
        assertEquals(0, sdk.initState.get());
    }

    @Test public void jsonConversionsKeepNestingNullsAndTypes() throws Exception {
        // Nested objects are expected to become HashMaps at every depth. Arrays stay JSONArray, a
        // JSON null stays JSONObject.NULL, and {} becomes an empty map.
        HashMap<String, Object> fromJson = MirrorUnityApi.jsonToMap(
                new JSONObject("{\"o\":{\"i\":{\"x\":1}},\"a\":[1,{\"y\":2}],\"z\":null,\"e\":{}}"));
        assertEquals(Map.of("i", Map.of("x", 1)), fromJson.get("o"));
        assertTrue(fromJson.get("a") instanceof JSONArray);
        assertEquals(JSONObject.NULL, fromJson.get("z"));
        assertEquals(new HashMap<>(), fromJson.get("e"));

        HashMap<String, Object> inner = new HashMap<>();
        inner.put("n", null);
        HashMap<String, Object> map = new HashMap<>();
        map.put("m", inner);
        // The list mixes a number, a null, a nested list, a map and a char, so every branch of the
        // conversion is exercised.
        map.put("l", Arrays.asList(1, null, Arrays.asList("s"), inner, 'c'));
        map.put("short", (short) 5);
        map.put("nan", Double.NaN);
        map.put("d", 1.5);
        map.put("z", null);
        JSONObject json = MirrorUnityApi.mapToJson(map);
        assertTrue(json.getJSONObject("m").isNull("n"));
        // A short is expected as the text "5", and the char 'c' as "c". A NaN is left out
        // entirely, because org.json will not hold a NaN number.
        assertEquals("5", json.get("short"));
        assertFalse(json.has("nan"));
        assertEquals(1.5, json.getDouble("d"), 0);
        // A null map value is kept as JSONObject.NULL rather than the key being dropped.
        assertEquals(JSONObject.NULL, json.get("z"));
        assertEquals("[1,null,[\"s\"],{\"n\":null},\"c\"]", json.getJSONArray("l").toString());
    }
}
