/*
 * Stand-in for the SafeDK ad monitoring SDK (see BrandSafetyUtils): it logs what it is told and
 * hands back the response it is given.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class CreativeInfoManager {
    private static final String TAG = "SafeDK";

    public static void onResourceLoaded(String sdk, WebView view, String url) {
        Log.d(TAG, sdk + " resource " + url);
    }

    public static WebResourceResponse onWebViewResponse(String sdk, WebView view, String url, WebResourceResponse response) {
        Log.d(TAG, sdk + " response " + url);
        return response;
    }

    public static WebResourceResponse onWebViewResponseWithHeaders(String sdk, WebView view, WebResourceRequest request,
                                                                   WebResourceResponse response) {
        Log.d(TAG, sdk + " response " + (request == null ? null : request.getUrl()));
        return response;
    }
}
