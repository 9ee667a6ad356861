/*
 * Robolectric tests that drive MI, installed as a WebView's client, with an anonymous delegate
 * client that records every callback it receives in calls and an anonymous NZ_2.NZ listener that
 * records its notifications in heard. Each test calls MI directly or through a WebView and then
 * compares both lists with the exact sequences it expects, so the order of entries matters and so
 * does any entry that is missing. Intercept calls return the single resp object, which lets
 * assertSame show that the delegate's answer comes back unchanged.
 */
package com.bytedance.sdk.component.Rtt;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MITest {
    List<String> calls = new ArrayList<>();
    List<String> heard = new ArrayList<>();
    /**
     * One shared response instance, so identity checks can tell the delegate's return value apart
     * from any other object.
     */
    WebResourceResponse resp = new WebResourceResponse("text/plain", null, null);

    NZ_2.NZ listener = new NZ_2.NZ() {
        @Override public void NZ() { heard.add("nav"); }
        @Override public void NZ(int i) { heard.add("start:" + i); }
    };

    WebViewClient delegate = new WebViewClient() {
        @Override public void onPageStarted(WebView v,String u, Bitmap f) { calls.add("s:" + u); }
        @Override public void onPageFinished(WebView v,String u) { calls.add("f:" + u); }
        @Override public void onReceivedError(WebView v,int c, String d, String u) { calls.add("error:" + c); }
        @Override public void onReceivedError(WebView v,WebResourceRequest r, WebResourceError e) { calls.add("reqError"); }
        @Override public void onReceivedHttpError(WebView v,WebResourceRequest r, WebResourceResponse e) { calls.add("http"); }
        @Override public void onReceivedSslError(WebView v,SslErrorHandler h, SslError e) { calls.add("ssl"); }
        @Override public boolean onRenderProcessGone(WebView v,RenderProcessGoneDetail d) { calls.add("gone"); return true; }
        @Override public void onLoadResource(WebView v,String u) { calls.add("resource"); }
        // The two intercept overloads log different prefixes, so the expected list shows which
        // overload each MI call reached.
        @Override public WebResourceResponse shouldInterceptRequest(WebView v,String u) { calls.add("icpt:" + u); return resp; }
        @Override public WebResourceResponse shouldInterceptRequest(WebView v,WebResourceRequest r) { calls.add("icptReq:" + r.getUrl()); return resp; }
        @Override public boolean shouldOverrideUrlLoading(WebView v,String u) { calls.add("o:" + u); return true; }
    };

    static android.content.Context app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Builds a minimal request in which only getUrl varies; it always reports a main-frame GET
     * with no redirect, no gesture and null headers.
     */
    static WebResourceRequest req(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test public void forwardsToDelegateAndNotifiesListener() {
        WebView wv = new WebView(app());
        MI mi = new MI(listener, delegate, asList("/ads/"));
        wv.setWebViewClient(mi);
        // Makes loadUrl run the page-started and page-finished callbacks, which produce the s:h/b
        // and f:h/b entries.
        shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
        shadowOf(wv).pushEntryToHistory("h/a");
        shadowOf(wv).pushEntryToHistory("h/b");
        wv.loadUrl("h/b");
        // Runs the queued client callbacks; two history entries were pushed, and the listener is
        // expected to have heard start:2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("start:2"), heard);

        assertTrue(mi.shouldOverrideUrlLoading(wv, "h/c"));
        assertSame(resp, mi.shouldInterceptRequest(wv, req("h/o.js")));
        assertSame(resp, mi.shouldInterceptRequest(wv, req("h/ads/x.js")));
        // By this point the listener is expected to have had two no-argument calls in total from
        // the override and the two intercepts.
        assertEquals(asList("start:2", "nav", "nav"), heard);
        assertSame(resp, mi.shouldInterceptRequest(wv, "h/s"));
        mi.onReceivedError(wv, -2, "d", "h/e");
        mi.onReceivedError(wv, req("h/e"), null);
        mi.onReceivedHttpError(wv, req("h/e"), resp);
        mi.onReceivedSslError(wv, null, null);
        assertTrue(mi.onRenderProcessGone(wv, null));
        mi.onLoadResource(wv, "h/r");
        // The expected list has no resource entry even though onLoadResource was called, so that
        // call is expected not to reach the delegate.
        assertEquals(asList("s:h/b", "f:h/b", "o:h/c",
                "icptReq:h/o.js", "icptReq:h/ads/x.js", "icpt:h/s", "error:-2",
                "reqError", "http", "ssl", "gone"), calls);
    }

    @Test public void matchRule() {
        // False is expected for a null list, a null URL, a list of only empty or null entries, and
        // a lone track entry against h/ads; adding ads to those entries gives true.
        assertFalse(Pv_2.NZ(null, "h/ads"));
        assertFalse(Pv_2.NZ(asList("ads"), null));
        assertFalse(Pv_2.NZ(asList("", null), "h/x"));
        assertFalse(Pv_2.NZ(asList("track"), "h/ads"));
        assertTrue(Pv_2.NZ(asList("", null, "track", "ads"), "h/ads"));
    }

    @Test public void nullListenerAndMissingHistory() {
        WebView wv = new WebView(app());
        // A null listener must not throw while override, intercept and page-start run on an ads
        // URL.
        MI quiet = new MI(null, delegate, asList("ads"));
        assertTrue(quiet.shouldOverrideUrlLoading(wv, "h/ads"));
        assertSame(resp, quiet.shouldInterceptRequest(wv, req("h/ads")));
        quiet.onPageStarted(wv, "h/ads", null);

        WebView noList = new WebView(app()) {
            @Override public WebBackForwardList copyBackForwardList() { return null; }
        };
        WebView broken = new WebView(app()) {
            @Override public WebBackForwardList copyBackForwardList() { throw new IllegalStateException(); }
        };
        MI mi = new MI(listener, delegate, null);
        mi.onPageStarted(noList, "h/1", null);
        mi.onPageStarted(broken, "h/2", null);
        // Both a null history list and a history copy that throws are expected to report -1
        // instead of a count, here with a null pattern list.
        assertEquals(asList("start:-1", "start:-1"), heard);
        // Five delegate calls are expected: o:h/ads, icptReq:h/ads and s:h/ads from quiet, then
        // s:h/1 and s:h/2.
        assertEquals(5, calls.size());
    }
}
