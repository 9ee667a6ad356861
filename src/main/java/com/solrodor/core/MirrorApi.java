/*
 * Initializes an ad SDK, loads web ad pages and shows them through static entry points that all
 * share state in AdController.InstanceHolder.INSTANCE and DimensionUtils.INSTANCE. doInit collects
 * app, device and network facts and posts them as JSON to a URL built from applicationId. On a
 * successful reply it stores an AdConfig, registers an ActivityTracker, and then on the main
 * handler creates the floating view and loads the first page. loadWebAd rotates through the config
 * entries, building a full-screen container and a fresh WebView, and chromeClient turns lastResult
 * to TRUE when a page reaches 100 percent. showInterstitialAd and showUrl open their activities
 * only once lastResult is TRUE and otherwise start a load.
 */
package com.solrodor.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>本类提供SDK的公开接口。包括初始化，加载，以及播放三部分。</p>
 *
 */
public class MirrorApi {

    /**
     * <p>此方法用于广告初始化。</p>
     *
     * @param activity 用于初始化操作。
     * @param applicationId 用于初始化操作。
     * @param customInfo 用于初始化操作。
     * @param agentId 用于初始化操作。
     */
    public static void doInit(Activity activity, String applicationId, String customInfo, String agentId) {
        // initialized is set only inside the success callback below, so any call made before a
        // reply arrives passes this guard and sends another request.
        if(AdController.InstanceHolder.INSTANCE.initialized) return;

        DimensionUtils dimensionUtils = DimensionUtils.INSTANCE;
        // The activity is kept in the shared DimensionUtils instance, and prepareInterstitialAd,
        // loadWebAd and both show methods read it from there, so they need this call to have run
        // first.
        dimensionUtils.activity = activity;

        // probe the optional classes once and cache the result
        if (dimensionUtils.supported == null) {
            // If the first class is found, supported becomes TRUE, and if it is missing supported
            // stays null. That null state is read again at the final assignment below.
            try {
                Class.forName(AdKeys.FIRST_PROBE_CLASS);
                dimensionUtils.supported = Boolean.TRUE;
            } catch (Exception ignored) {}
            // found records whether any of the second through fifth classes exists, and each class
            // is tried only when the one before it threw. For example, if the second class is
            // missing and the third is present, found is true and the fourth and fifth are never
            // probed.
            boolean found;
            try {
                Class.forName(AdKeys.SECOND_PROBE_CLASS);
                found = true;
            } catch (Exception e1) {
                try {
                    Class.forName(AdKeys.THIRD_PROBE_CLASS);
                    found = true;
                } catch (Exception e2) {
                    try {
                        Class.forName(AdKeys.FOURTH_PROBE_CLASS);
                        found = true;
                    } catch (Exception e3) {
                        try {
                            Class.forName(AdKeys.FIFTH_PROBE_CLASS);
                            found = true;
                        } catch (Exception e4) {
                            found = false;
                        }
                    }
                }
            }
            // supported becomes TRUE if the first probe succeeded or any later one did, and FALSE
            // otherwise. Because it is now non-null, the probing block never runs again for this
            // instance.
            dimensionUtils.supported = found || dimensionUtils.supported != null;
        }

        Context context = activity.getApplicationContext();
        String packageName = context.getPackageName();
        // The default is kept when the package lookup throws.
        String versionName = AdKeys.DEFAULT_VERSION_NAME;
        try {
            String pkgName = context.getPackageName();
            // API 33 and later use the PackageInfoFlags overload, and older releases use the
            // int-flags overload that API 33 deprecates.
            PackageInfo pkgInfo = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    ? context.getPackageManager().getPackageInfo(pkgName, PackageManager.PackageInfoFlags.of(0))
                    : context.getPackageManager().getPackageInfo(pkgName, 0);
            versionName = pkgInfo.versionName;
        } catch (Exception e) {}
        // The raw android_id value is sent below as the device id.
        String deviceString = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), "android_id");
        // Both network states use the same encoding: 1 means detected, 0 means not detected, and
        // -1 means the lookup threw.
        int vpnState = 0;
        int proxyState = 0;
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_VPN);
            // getNetworkInfo returns null when no VPN network exists, and that case counts as 0
            // just like a VPN network that is not connected.
            vpnState = networkInfo == null ? 0 : networkInfo.isConnected() ? 1 : 0;
        }
        catch (Exception e3) {
            vpnState = -1;
        }
        try {
            // ICS and later read the JVM proxy system properties, and older releases use the
            // deprecated android.net.Proxy helpers.
            boolean fromIceCreamSandwich = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
            String host = null;
            int port = 0;
            if (fromIceCreamSandwich) {
                host = System.getProperty(AdKeys.PROXY_HOST_PROPERTY);
                String portString = System.getProperty(AdKeys.PROXY_PORT_PROPERTY);
                if (portString == null) {
                    // A missing port property becomes -1, which the check below treats as no
                    // proxy. A non-numeric port makes parseInt throw, and the catch then sets the
                    // state to -1.
                    portString = "-1";
                }
                port = Integer.parseInt(portString);
            } else {
                host = Proxy.getHost(activity.getApplicationContext());
                port = Proxy.getPort(activity.getApplicationContext());
            }
            // proxyState is 1 only when the host is non-empty and the port is not -1. For example,
            // a host with no port property gives port -1, so proxyState is 0.
            proxyState = !(host == null || host.length() <= 0 || port == -1) ? 1 : 0;
        } catch (Exception e4) {
            proxyState = -1;
        }
        String url = String.format("%s://%s/%s/%s", AdKeys.URL_SCHEME, applicationId, AdKeys.API_PATH, AdKeys.SDK_TAG);
        final String logTag = AdKeys.SDK_TAG;
        final int timeoutMs = 10000;
        Map<String, Object> params = new HashMap<>();
        params.put(AdKeys.KEY_PACKAGE_NAME, packageName);
        params.put(AdKeys.KEY_FIXED_VALUE, AdKeys.INIT_FIXED_VALUE);
        params.put(AdKeys.KEY_VERSION_NAME, versionName);
        params.put(AdKeys.KEY_SDK_VERSION, "0.0.9");
        params.put(AdKeys.KEY_CUSTOM_INFO, customInfo);
        params.put(AdKeys.KEY_AGENT_ID, agentId);
        params.put(AdKeys.KEY_DEVICE_ID, deviceString);
        params.put(AdKeys.KEY_VPN_STATE, vpnState);
        params.put(AdKeys.KEY_PROXY_STATE, proxyState);
        Map<String, String> headers = MirrorParams.withDefaults(null);
        // The callback runs on whatever thread RequestTask reports on. That is why the view work
        // below is posted to mainHandler.
        MirrorParams.RequestCallback callback = new MirrorParams.RequestCallback() {
            @Override
            public void onSuccess(String str) {
                Log.i(logTag, String.format("%s - %s", AdKeys.RESPONSE_LOG_PREFIX, str));
                 try {
                    JSONObject body = new JSONObject(str);
                    boolean isSuccess = false;
                    // A reply without the success key counts as a failure, and only its message is
                    // logged.
                    if(body.has(AdKeys.KEY_SUCCESS)) isSuccess = body.getBoolean(AdKeys.KEY_SUCCESS);

                    if(!isSuccess) {
                        Log.w(logTag, body.has(AdKeys.KEY_MESSAGE) ? body.getString(AdKeys.KEY_MESSAGE) : "");
                    } else {
                        JSONObject result = new JSONObject();

                        // A missing result key leaves an empty object, so AdConfig is then built
                        // from "{}".
                        if(body.has(AdKeys.KEY_RESULT)) result = body.getJSONObject(AdKeys.KEY_RESULT);

                        AdConfig adConfig = new AdConfig(result.toString());
                        // adConfig is stored before initialized is set, so enableInterstitialAd,
                        // which checks both, never sees the flag without a config.
                        AdController.InstanceHolder.INSTANCE.adConfig = adConfig;
                        AdController.InstanceHolder.INSTANCE.initialized = true;

                        // The tracker is registered only on success. Later doInit calls return at
                        // the initialized guard, so it is normally added once.
                        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityTracker());

                        // Both calls create views, so they run on the main handler.
                        // prepareInterstitialAd runs first so the floating view exists before the
                        // first page starts loading.
                        AdController.InstanceHolder.INSTANCE.mainHandler.post(() -> {
                            prepareInterstitialAd();

                            loadWebAd();
                        });
                    }
                } catch (Exception e) {
                    // Parse errors are only logged. initialized stays false, so a later doInit
                    // call can try again.
                    Log.w(logTag, "", e);
                }
            }

            @Override
            public void onFailure(int code, String str) {
                // A failure is logged only, and neither listener is notified.
                Log.i(logTag, String.format("%s - %d:%s", AdKeys.FAILURE_LOG_PREFIX, code, str));
            }
        };
        boolean matchProtocol = url.startsWith(AdKeys.ALTERNATE_SCHEME) || url.startsWith(AdKeys.URL_SCHEME);
        if (matchProtocol) {
            // The params map is flattened into a JSON body. If a put throws, the loop stops and
            // the entries added so far are still sent.
            JSONObject jSONObject = new JSONObject();
            try{
                for (Map.Entry<String,Object> entry : params.entrySet()) {
                    jSONObject.put(entry.getKey(),entry.getValue());
                }
            } catch (Exception ignored) {}
            headers = MirrorParams.withDefaults(headers);
            // The config carries the URL, the JSON body, the content type, the headers, the 10000
            // ms timeout and the callback. It runs on the config's executor, so doInit returns
            // before any reply.
            MirrorParams.RequestConfig config = new MirrorParams.RequestConfig(
                    url,
                    jSONObject.toString(),
                    AdKeys.CONTENT_TYPE,
                    headers,
                    timeoutMs,
                    3,
                    5000L,
                    callback,
                    false
            );
            config.executor.execute(new RequestTask(config));
        } else {
            // The 400 code goes through the same onFailure, which only logs it.
            callback.onFailure(400, String.format("%s - %s: %s", AdKeys.REQUEST_ERROR, AdKeys.INVALID_URL_REASON, url));
        }
    }

    /**
     * lastResult has three states: null before a page reports progress, FALSE while loading, and
     * TRUE once loaded. The identity comparison works because chromeClient assigns the
     * Boolean.TRUE constant.
     */
    public static boolean isReady() {
        return AdController.InstanceHolder.INSTANCE.lastResult == Boolean.TRUE;
    }

    /**
     * 是否启用插屏广告：需已完成初始化且配置中已开启。
     * @return 布尔
     */

    public static boolean enableInterstitialAd() {
        // Returns true only when init succeeded, a config exists and its interstitialEnabled flag
        // is set.
        if(!AdController.InstanceHolder.INSTANCE.initialized) return false;
        if(AdController.InstanceHolder.INSTANCE.adConfig == null) return false;
        return AdController.InstanceHolder.INSTANCE.adConfig.interstitialEnabled;
    }

    public static void prepareInterstitialAd() {
        Activity activity = DimensionUtils.INSTANCE.activity;
        if(activity == null) return;
        if(AdController.InstanceHolder.INSTANCE.adConfig == null) return;
        if(AdController.InstanceHolder.INSTANCE.adConfig.entries.size() <= 0) return;
        if(!AdController.InstanceHolder.INSTANCE.adConfig.enabled) return;
        // isShowing is set to true just below and never cleared in this class, so the floating
        // view is set up at most once.
        if(AdController.InstanceHolder.INSTANCE.isShowing) return;

        AdController.InstanceHolder.INSTANCE.isShowing = true;

        // The view is wrapped in a MutableContextWrapper, whose base context can be swapped
        // without rebuilding the view. Tapping it calls showInterstitialAd.
        if(AdController.InstanceHolder.INSTANCE.adView == null) {
            MutableContextWrapper ctx = new MutableContextWrapper(activity);
            AdController.InstanceHolder.INSTANCE.adView = new FloatingAdView(ctx);
            AdController.InstanceHolder.INSTANCE.adView.setListener(() -> showInterstitialAd());
            AdController.InstanceHolder.INSTANCE.adView.attachToActivity(activity);
        }
    }


    public static void loadWebAd() {
        Activity activity = DimensionUtils.INSTANCE.activity;

        ViewGroup container = null;
        // An existing container is detached from its parent first, so it can be added to a new
        // parent without an already-has-parent error.
        if(AdController.InstanceHolder.INSTANCE.adContainer != null) {
            if (AdController.InstanceHolder.INSTANCE.adContainer.getParent() != null) {
                ((ViewGroup) AdController.InstanceHolder.INSTANCE.adContainer.getParent()).removeView(AdController.InstanceHolder.INSTANCE.adContainer);
            }

            container = AdController.InstanceHolder.INSTANCE.adContainer;
        } else {
            if (activity != null) {
                // A first call builds a white, screen-sized container holding a close icon at the
                // top right and a countdown label beside it.
                Size size = ScreenUtils.getScreenSize(activity.getApplicationContext());

                int padding = 8;
                int closeIconPadding = 8;
                int closeIconSize = 96;

                ImageView closeIcon = null;
                TextView timeTxv = null;

                FrameLayout containView = new FrameLayout(activity.getApplicationContext());
                AdController.InstanceHolder.INSTANCE.adContainer = containView;
                FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(size.getWidth(), size.getHeight());
                containView.setLayoutParams(flParams);
                int containViewBg = Color.WHITE;
                containView.setBackgroundColor(containViewBg);

                // With a 1080 px wide screen, the icon's left margin is 1080 - 96 - 8 = 976 and
                // its top margin is 8.
                int coordinateX = size.getWidth() - closeIconSize - closeIconPadding;
                int coordinateY = padding;

                closeIcon = new ImageView(activity.getApplicationContext());
                closeIcon.setTag(AdKeys.CLOSE_BUTTON_TAG);
                closeIcon.setBackgroundResource(R.drawable.register_fw_edit_register_8);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(closeIconSize, closeIconSize);
                params.leftMargin = coordinateX;
                params.topMargin = coordinateY;
                containView.addView(closeIcon, params);

                timeTxv = new TextView(activity.getApplicationContext());
                timeTxv.setTag(AdKeys.COUNTDOWN_TAG);

                // text color
                timeTxv.setTextColor(Color.BLACK);

                // text
                String itemTimeTxt = String.format("%d", 30);
                // The countdown label starts with the text 30.
                timeTxv.setText(itemTimeTxt);

                // text size
                float textSize = 24F;
                timeTxv.setTextSize(textSize);
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, closeIconSize);
                // The label sits 128 px left of the icon on the same row, for example at left
                // margin 976 - 128 = 848.
                params2.leftMargin = coordinateX - 128;
                params2.topMargin = coordinateY;
                containView.addView(timeTxv, params2);

                container = containView;
            }
        }

        // The load path needs an activity, a config and a container. If any of them is missing,
        // the else-if chain below reports the first missing one.
        if(activity != null && AdController.InstanceHolder.INSTANCE.adConfig != null && container != null) {
            Size size = ScreenUtils.getScreenSize(activity.getApplicationContext());

            // The 32 dp top margin keeps the WebView below the close row, and its height is the
            // screen height minus that margin.
            int padding = DimensionUtils.dpToPx(activity.getApplicationContext(), 32.0F);

            // The entries are used round-robin: the head is polled and appended back to the tail.
            // For example, [A, B, C] loads A and leaves [B, C, A]. lastResult is reset to null so
            // chromeClient reports the new page.
            AdConfig.Segment entry = AdController.InstanceHolder.INSTANCE.adConfig.entries.poll();
            AdController.InstanceHolder.INSTANCE.lastResult = null;
            // poll returns null on an empty queue. That case skips loading and falls through to
            // the no-ad-unit failure below.
            if(entry != null) {
                AdController.InstanceHolder.INSTANCE.currentEntry = entry;
                AdController.InstanceHolder.INSTANCE.adConfig.entries.add(AdController.InstanceHolder.INSTANCE.currentEntry);

                {
                    Context origCtx = activity.getBaseContext();
                    MutableContextWrapper ctxW2 = new MutableContextWrapper(origCtx);
                    WebView webView = new WebView(ctxW2);
                    webView.setWebChromeClient(chromeClient);

                    FrameLayout.LayoutParams wvLPParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            size.getHeight() - padding
                    );
                    wvLPParams.topMargin = padding;
                    wvLPParams.gravity = Gravity.CENTER;
                    webView.setLayoutParams(wvLPParams);
                    // The previous WebView is removed and destroyed only if it is still a child of
                    // this container. Otherwise it is left where it is.
                    WebView previous = AdController.InstanceHolder.INSTANCE.webView;
                    if (previous != null && previous.getParent() == container) {
                        container.removeView(previous);
                        previous.destroy();
                    }
                    AdController.InstanceHolder.INSTANCE.webView = webView;
                    container.addView(webView);
                    WebSettings settings = webView.getSettings();
                    settings.setDatabaseEnabled(true);
                    settings.setDomStorageEnabled(true);
                    // Cached content is used when present, even if stale, and the network is used
                    // only on a cache miss.
                    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    settings.setJavaScriptEnabled(true);
                    settings.setSupportZoom(false);
                    settings.setBuiltInZoomControls(false);
                    settings.setDisplayZoomControls(false);
                    settings.setUseWideViewPort(true);
                    settings.setLoadWithOverviewMode(true);
                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    settings.setAllowFileAccess(false);
                    settings.setAllowContentAccess(false);
                    settings.setAllowFileAccessFromFileURLs(false);
                    settings.setAllowUniversalAccessFromFileURLs(false);

                    settings.setJavaScriptCanOpenWindowsAutomatically(false);

                    settings.setLoadsImagesAutomatically(true);
                    settings.setDefaultTextEncodingName(AdKeys.TEXT_ENCODING);

                    // loadUrl returns immediately, and the readiness state is then driven by
                    // chromeClient's progress reports.
                    webView.loadUrl(entry.url);
                }

                return;
            }

            // With no entry, the web listener always gets the failure. The interstitial listener
            // gets it only when interstitials are enabled and a listener is set.
            if(AdController.InstanceHolder.INSTANCE.webAdListener != null) {
                AdController.InstanceHolder.INSTANCE.webAdListener.onWebAdLoadFailed(String.format("%s %s %s - %s", AdKeys.LOAD_MSG_PREFIX, AdKeys.LOAD_MSG_ACTION, AdKeys.AD_MSG_SUBJECT, AdKeys.NO_AD_UNIT_REASON));
            }
            if(!enableInterstitialAd()) return;
            if(AdController.InstanceHolder.INSTANCE.interstitialListener == null) return;
            AdController.InstanceHolder.INSTANCE.interstitialListener.onInterstitialAdLoadFailed(AdController.InstanceHolder.INSTANCE.eventParams);
        } else if(activity == null) {
            if(AdController.InstanceHolder.INSTANCE.webAdListener != null) {
                AdController.InstanceHolder.INSTANCE.webAdListener.onWebAdLoadFailed(String.format("%s %s %s - %s", AdKeys.LOAD_MSG_PREFIX, AdKeys.LOAD_MSG_ACTION, AdKeys.AD_MSG_SUBJECT, AdKeys.NO_ACTIVITY_REASON));
            }
            if(!enableInterstitialAd()) return;
            if(AdController.InstanceHolder.INSTANCE.interstitialListener == null) return;
            AdController.InstanceHolder.INSTANCE.interstitialListener.onInterstitialAdLoadFailed(AdController.InstanceHolder.INSTANCE.eventParams);
        } else if(AdController.InstanceHolder.INSTANCE.adConfig == null) {
            if(AdController.InstanceHolder.INSTANCE.webAdListener != null) {
                AdController.InstanceHolder.INSTANCE.webAdListener.onWebAdLoadFailed(String.format("%s %s %s - %s %s", AdKeys.LOAD_MSG_PREFIX, AdKeys.LOAD_MSG_ACTION, AdKeys.AD_MSG_SUBJECT, AdKeys.REASON_PREFIX, AdKeys.NOT_READY_REASON));
            }
            if(!enableInterstitialAd()) return;
            if(AdController.InstanceHolder.INSTANCE.interstitialListener == null) return;
            AdController.InstanceHolder.INSTANCE.interstitialListener.onInterstitialAdLoadFailed(AdController.InstanceHolder.INSTANCE.eventParams);
        } else if(container == null) {
            if(AdController.InstanceHolder.INSTANCE.webAdListener != null) {
                AdController.InstanceHolder.INSTANCE.webAdListener.onWebAdLoadFailed(String.format("%s %s %s - %s %s", AdKeys.LOAD_MSG_PREFIX, AdKeys.LOAD_MSG_ACTION, AdKeys.AD_MSG_SUBJECT, AdKeys.REASON_PREFIX, AdKeys.CONTAINER_REASON));
            }
            if(!enableInterstitialAd()) return;
            if(AdController.InstanceHolder.INSTANCE.interstitialListener == null) return;
            AdController.InstanceHolder.INSTANCE.interstitialListener.onInterstitialAdLoadFailed(AdController.InstanceHolder.INSTANCE.eventParams);
        } else {
            if(AdController.InstanceHolder.INSTANCE.webAdListener != null) {
                AdController.InstanceHolder.INSTANCE.webAdListener.onWebAdLoadFailed(String.format("%s %s %s - %s %s", AdKeys.LOAD_MSG_PREFIX, AdKeys.LOAD_MSG_ACTION, AdKeys.AD_MSG_SUBJECT, AdKeys.OTHER_REASON_PREFIX, AdKeys.OTHER_REASON));
            }
            if(!enableInterstitialAd()) return;
            if(AdController.InstanceHolder.INSTANCE.interstitialListener == null) return;
            AdController.InstanceHolder.INSTANCE.interstitialListener.onInterstitialAdLoadFailed(AdController.InstanceHolder.INSTANCE.eventParams);
        }
    }

    /**
     * 广告页面是否已加载完成。
     * @return 布尔
     */

    public static boolean isReadyInterstitialAd() {
        // Same check as isReady: true only after a page reached 100 percent progress.
        return AdController.InstanceHolder.INSTANCE.lastResult == Boolean.TRUE;
    }

    /**
     * Only one listener is kept, and setting a new one replaces the old one, while null turns the
     * callbacks off.
     */
    public static void setMirrorInterstitialListener(MirrorInterstitialAdListener adListener) {
        AdController.InstanceHolder.INSTANCE.interstitialListener = adListener;
    }

    public static void setWebAdListener(MirrorWebAdListener adListener) {
        AdController.InstanceHolder.INSTANCE.webAdListener = adListener;
    }


    /**
     * If lastResult is null, a load starts. If it is FALSE, a load is already in progress and
     * nothing happens. Only TRUE goes on to show the ad.
     */
    public static void showInterstitialAd() {
        if(AdController.InstanceHolder.INSTANCE.lastResult != Boolean.TRUE) {
            if(AdController.InstanceHolder.INSTANCE.lastResult != Boolean.FALSE) {
                loadWebAd();
            }
            return;
        }
        // A missing WebView starts a load instead of opening the activity.
        if(AdController.InstanceHolder.INSTANCE.webView == null) {
            loadWebAd();
            return;
        }
        Activity activity = DimensionUtils.INSTANCE.activity;
        if(activity != null) {
            Size size = ScreenUtils.getScreenSize(activity.getApplicationContext());
            Intent mIntent  = null;
            // Width greater than height opens NYDataActivity, otherwise
            // IAInterstitialAndroidActivity, and both extend InterstitialAdActivity. The config's
            // interClose value is passed as an extra.
            boolean isLand = size.getWidth() > size.getHeight();
            mIntent = isLand ? new Intent(activity.getApplicationContext(), NYDataActivity.class)
                    : new Intent(activity.getApplicationContext(), IAInterstitialAndroidActivity.class);

            mIntent.putExtra("interClose", AdController.InstanceHolder.INSTANCE.adConfig.interClose);
            activity.startActivity(mIntent);

        } else {
            // With no activity, only the interstitial listener is told the ad failed to play.
            if(AdController.InstanceHolder.INSTANCE.interstitialListener != null) {
                AdController.InstanceHolder.INSTANCE.interstitialListener.onInterstitialAdPlayFailed(AdController.InstanceHolder.INSTANCE.eventParams);
            }
        }
    }

    /**
     * 打开内嵌Web广告页面；尚未加载时先触发加载。
     */

    public static void showUrl() {
        // Uses the same readiness gate as showInterstitialAd but skips the WebView null check.
        if(AdController.InstanceHolder.INSTANCE.lastResult != Boolean.TRUE) {
            if(AdController.InstanceHolder.INSTANCE.lastResult != Boolean.FALSE) {
                loadWebAd();
            }
            return;
        }
        Activity activity = DimensionUtils.INSTANCE.activity;

        if(activity != null) {
            Size size = ScreenUtils.getScreenSize(activity.getApplicationContext());
            Intent mIntent  = null;
            boolean isLand = size.getWidth() > size.getHeight();

            // Landscape opens LMDInterstitialCloseActivity and portrait opens
            // WGKCryptEditActivity, and both extend RewardActivity.
            mIntent = isLand ? new Intent(activity.getApplicationContext(), LMDInterstitialCloseActivity.class)
                    : new Intent(activity.getApplicationContext(), WGKCryptEditActivity.class);

            activity.startActivity(mIntent);
        } else {
            // With no activity, the web listener gets a play failure that uses the not-ready
            // reason.
            if(AdController.InstanceHolder.INSTANCE.webAdListener != null) {
                AdController.InstanceHolder.INSTANCE.webAdListener.onWebAdPlayFailed(String.format("%s %s - %s %s", AdKeys.PLAY_MSG_PREFIX, AdKeys.AD_MSG_SUBJECT, AdKeys.REASON_PREFIX, AdKeys.NOT_READY_REASON));
            }
        }
    }

    /**
     * This single client is set on every WebView that loadWebAd creates, so all of them update the
     * same lastResult.
     */
    public static WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The first progress report below 100 moves null to FALSE. That marks a load in
            // progress, so the show methods stop starting new loads.
            if (newProgress != 100 && AdController.InstanceHolder.INSTANCE.lastResult == null) {
                AdController.InstanceHolder.INSTANCE.lastResult = Boolean.FALSE;
            }
            // runs once when the page has finished loading
            if (newProgress == 100 && AdController.InstanceHolder.INSTANCE.lastResult != Boolean.TRUE) {
                // TRUE is set before the callbacks, so isReady already returns true inside them.
                // The check above stops later 100 reports for the same load from firing the
                // listeners again.
                AdController.InstanceHolder.INSTANCE.lastResult = Boolean.TRUE;

                if(AdController.InstanceHolder.INSTANCE.webAdListener != null) {
                    AdController.InstanceHolder.INSTANCE.webAdListener.onWebAdLoaded();
                }

                if(enableInterstitialAd()) {
                    if(AdController.InstanceHolder.INSTANCE.interstitialListener != null) {
                        AdController.InstanceHolder.INSTANCE.interstitialListener.onInterstitialAdLoaded(AdController.InstanceHolder.INSTANCE.eventParams);
                    }
                }

                // After the first full load the view moves to AFTER_LOAD_URL. lastResult stays
                // TRUE during that second load, so neither branch above fires again.
                view.loadUrl(AdKeys.AFTER_LOAD_URL);
            }
        }
    };


}
