/*
 * Stand-in for the SafeDK ad monitoring SDK, which no registry here serves: it logs the web view
 * events that it is told.
 */
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class BrandSafetyUtils {
    private static final String TAG = "SafeDK";

    public static void onWebViewPageStarted(String sdk, WebView view, String url) {
        Log.d(TAG, sdk + " page started " + url);
    }

    public static void onWebViewPageFinished(String sdk, WebView view, String url) {
        Log.d(TAG, sdk + " page finished " + url);
    }

    public static void onWebViewReceivedError(String sdk, WebView view, int errorCode, String description, String failingUrl) {
        Log.d(TAG, sdk + " error " + errorCode + " " + description + " " + failingUrl);
    }

    public static void onWebViewReceivedError(String sdk, WebView view, WebResourceRequest request, WebResourceError error) {
        Log.d(TAG, sdk + " error " + (request == null ? null : request.getUrl()));
    }

    public static void onShouldOverrideUrlLoading(String sdk, WebView view, String url, boolean overridden) {
        Log.d(TAG, sdk + " override " + url + " " + overridden);
    }
}
