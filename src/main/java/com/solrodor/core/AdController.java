/*
 * Holds the shared ad state as one lazily created instance reached through getInstance, and other
 * classes read and overwrite its public fields directly. FloatingAdView reads adConfig and clears
 * isShowing and adView when it detaches. RewardActivity hosts adContainer, reads currentEntry and
 * tears down webView. Construction starts a named background HandlerThread and binds mainHandler
 * to the main looper, so anything posted to mainHandler runs on the UI thread.
 */
package com.solrodor.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class AdController {
    public HandlerThread workerThread = null;
    public Handler mainHandler = null;
    public volatile boolean initialized = false;
    public volatile Boolean lastResult = null;
    public volatile boolean isShowing = false;


    public AdConfig adConfig = null;
    public AdConfig.Segment currentEntry = null;
    public WebView webView = null;
    public FrameLayout adContainer = null;
    public MirrorWebAdListener webAdListener = null;
    public MirrorInterstitialAdListener interstitialListener = null;


    public FloatingAdView adView = null;


    // --------------------------------------------
    public final Map<String, Object> eventParams = new HashMap<String, Object>() {{
        put("adType", "wad");
        put("mediationType", "max");
        put("adUnitId", "");
        put("revenue", 0.0);
        put("network", "");
        put("placementId", "");
        put("adsourceId", "");
        put("errorCode", -1);
        put("errorMsg", "");
    }};




    // --------------------------------------------
    public static class InstanceHolder {
        public static final AdController INSTANCE = new AdController();
    }
    public static AdController getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public AdController() {
        workerThread = new HandlerThread(AdKeys.WORKER_THREAD_NAME);
        workerThread.start();


        mainHandler = new Handler(Looper.getMainLooper());
    }
}
