package com.project.mirrorcore;

import static com.solrodor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solrodor.core.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MirrorAnalyticsSDKTest {
    TestServer server;
    Activity activity;
    MirrorAnalyticsSDK sdk = MirrorAnalyticsSDK.mirrorGetInstance();
    final List<String> results = new CopyOnWriteArrayList<>();

    @Before public void setUp() throws Exception {
        server = new TestServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.initState.set(0);
        sdk.ipRetryCount.set(2);
        sdk.logger = null;
        sdk.ipLookupUrl = server.url("/ip");
        sdk.logEndpoint = server.url("/log");
    }

    @After public void tearDown() {
        server.close();
    }

    @Test public void nonEuropeanInitStartsSdksAndSendsEvents() {
        server.answer("/ip", 200, "{\"data\":{\"ip\":\"1.2.3.4\",\"isEuropean\":false}}").answer("/log", 200, "");
        sdk.mirrorInit(activity, "host:1", (ok, msg) -> results.add(ok + " " + msg));
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("true success"), results);
        assertEquals(Boolean.FALSE, sdk.extras.get("eea"));
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", 3);
        sdk.mirrorCPTrankEvent("level_up", params);
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/log")));
        String log = server.requests.stream().filter(r -> r.startsWith("/log")).findFirst().get();
        assertTrue(log, log.contains("level_up") && log.contains("1.2.3.4"));
    }
}
