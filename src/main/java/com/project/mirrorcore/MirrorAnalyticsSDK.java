/*
 * A process-wide singleton runs analytics init as a one-shot state machine. mirrorInit claims
 * initState and requestIp enqueues an HTTP lookup; when IpLookupCallback answers, init continues
 * into initThirdPartySdks, through continueInit for non-European users. initThirdPartySdks builds
 * the event logger, starts Adjust with an attribution listener, ties the heartbeat to activity
 * resume and pause, and marks init successful. After that, events go either to the log producer
 * through mirrorCPTrankEvent or to Adjust through mirrorTrackEvent. Attribution reads fall back to
 * the copy saved in preferences by an earlier launch.
 */
package com.project.mirrorcore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.lifecycle.Lifecycle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.project.mirrorcore.heartbeat.HeartbeatReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * Entry of the analytics SDK. mirrorInit looks up the client IP, settles consent (the UMP flow for
 * European users, the default map for the others), then starts attribution, the event log and the
 * heartbeat.
 */
public class MirrorAnalyticsSDK {
    public static final String TAG = "MirrorAnalyticsSDK";

    /** Settings: where the IP lookup and the event log go. */
    public String ipLookupUrl = "http://localhost:8080/ip";
    /**
     * Both URLs are read only when requestIp and initThirdPartySdks run, so later changes do not
     * reach a logger that already exists.
     */
    public String logEndpoint = "http://localhost:8080/log";

    /** Holds the appSmallID given to mirrorInit, which is also the ad server host. */
    public final GameConfig gameConfig = new GameConfig();
    /**
     * continueInit replaces this map with the default consent map and publishes the same map to
     * AttributionState.consentMap.
     */
    public HashMap<String, Object> extras = new HashMap<>();
    public final AtomicInteger ipRetryCount = new AtomicInteger(3);
    /** 0 before init or after a failed one, 1 while it runs, 2 once it succeeded. */
    public final AtomicInteger initState = new AtomicInteger(0);
    /**
     * Stays empty until the lookup answers. initThirdPartySdks copies whatever value it holds at
     * that moment into the logger.
     */
    public String ip = "";
    public IpListener ipListener = null;
    /**
     * continueInit dereferences this field, so it must be set before that path runs.
     */
    public ConsentInitializer nonEuropeanCallback = null;

    public Context appContext = null;
    public AnalyticsLogger logger = null;
    public AttributionState attributionState = null;
    public MirrorAttributionChangedCallback attributionCallback = null;

    /**
     * Built eagerly when the class loads. Every caller shares this one instance.
     */
    private static final MirrorAnalyticsSDK instance = new MirrorAnalyticsSDK();

    public static MirrorAnalyticsSDK mirrorGetInstance() {
        return instance;
    }

    public interface MirrorInitializationCallback {
        void onMirrorInitializationComplete(boolean success, String msg);
    }

    public interface MirrorAttributionChangedCallback {
        void onMirrorAttributionChanged(HashMap<String, Object> attributionData);
    }

    public static class GameConfig {
        /**
         * Volatile because mirrorInit writes it and the init callbacks read it later.
         */
        public volatile String value = "";

        public String getValue() {
            return value;
        }
    }

    /**
     * What one IP lookup needs to go on: the SDK, the app's callback and the init context.
     */
    public static class InitRequestCallback implements RequestDispatcher.InitListener {
        public final MirrorAnalyticsSDK sdk;
        public final MirrorInitializationCallback callback;
        public final Context context;

        public InitRequestCallback(MirrorAnalyticsSDK sdk, MirrorInitializationCallback callback, Context context) {
            this.sdk = sdk;
            this.callback = callback;
            this.context = context;
        }
    }

    /**
     * A debuggable build selects Adjust's sandbox environment in initThirdPartySdks. This returns
     * false until mirrorInit sets appContext.
     */
    public boolean isDebugMode() {
        return appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void mirrorInit(Activity activity, String appSmallID, MirrorInitializationCallback callback) {
        // Only the first call moves the state from 0 to 1 and continues. Later calls answer at
        // once, with success only if the state is 2; for example, a second call during the lookup
        // gets false with "init state 1".
        if (!initState.compareAndSet(0, 1)) {
            callback.onMirrorInitializationComplete(initState.get() == 2, "init state " + initState.get());
            return;
        }
        // The application context outlives the activity, and isDebugMode and the saved-attribution
        // read both use it.
        appContext = activity.getApplicationContext();
        gameConfig.value = appSmallID;
        requestIp(activity, callback);
    }

    public void requestIp(Context context, MirrorInitializationCallback callback) {
        // Creates the shared dispatcher lazily. The lock on the class stops two threads from each
        // creating one.
        synchronized (RequestDispatcher.class) {
            if (RequestDispatcher.instance == null) {
                RequestDispatcher.instance = new RequestDispatcher();
            }
        }
        RequestDispatcher dispatcher = RequestDispatcher.instance;
        Request request = new Request.Builder().url(ipLookupUrl).build();
        // enqueue runs the lookup on OkHttp's threads and returns at once, so mirrorInit finishes
        // before the IP is known.
        dispatcher.httpClient.newCall(request)
                .enqueue(new IpLookupCallback(dispatcher, new InitRequestCallback(this, callback, context)));
    }

    /** The non-European path: default consent, then the third-party start. */
    public void continueInit(MirrorInitializationCallback callback, Context context) {
        // The consent callbacks come from nonEuropeanCallback's holder. The same map is given to
        // AttributionState so attribution code sees it.
        extras = new DefaultConsentMap(nonEuropeanCallback.callbackHolder);
        AttributionState.consentMap = extras;
        initThirdPartySdks(callback, context);
    }

    public void initThirdPartySdks(MirrorInitializationCallback callback, Context context) {
        Context app = context.getApplicationContext();
        String packageName = app.getPackageName();
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String appVersion = "";
        try {
            // If the package info cannot be read, the version stays empty and init continues.
            appVersion = app.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception ignored) {
        }
        SdkSettings settings = new SdkSettings();
        settings.gameName = String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
        // The logger receives the IP as it is now; an IP that arrives later never reaches it.
        logger = new AnalyticsLogger(gameConfig.getValue(), settings, androidId, packageName, appVersion, ip);
        // The client is static, so every event goes to the client of the most recent init.
        // LogSendCallback logs "send success" for each delivered batch.
        AnalyticsLogger.producerClient = new LogProducerClient(logEndpoint, new LogSendCallback(logger));

        String environment = isDebugMode() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        // The app id is used as Adjust's app token as well, passed both to this state and to
        // AdjustConfig.
        attributionState = new AttributionState(gameConfig.getValue(), packageName, null, environment,
                Adjust.getSdkVersion(), "android", Locale.getDefault().toString(), System.getProperty("http.agent"));
        // Copies a callback that was set before init, because mirrorSetAttributionChangedCallback
        // can only reach the state once it exists.
        attributionState.attributionCallback = attributionCallback;
        AdjustConfig adjustConfig = new AdjustConfig(app, gameConfig.getValue(), environment);
        adjustConfig.setOnAttributionChangedListener(new AttributionChangeListener(attributionState, app));
        attributionState.adjustConfig = adjustConfig;
        Adjust.initSdk(adjustConfig);

        // The heartbeat is driven from activity callbacks rather than a LifecycleOwner, so its
        // source argument is null.
        HeartbeatReporter heartbeat = HeartbeatReporter.InstanceHolder.instance;
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) {
                heartbeat.onStateChanged(null, Lifecycle.Event.ON_RESUME);
            }

            @Override public void onActivityPaused(Activity activity) {
                heartbeat.onStateChanged(null, Lifecycle.Event.ON_PAUSE);
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override public void onActivityStarted(Activity activity) {}

            @Override public void onActivityStopped(Activity activity) {}

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override public void onActivityDestroyed(Activity activity) {}
        });
        // The init activity is in the foreground already.
        heartbeat.start();

        // State 2 is set before the callback runs, so a mirrorInit call made from inside the
        // callback already sees success.
        initState.set(2);
        callback.onMirrorInitializationComplete(true, "success");
    }

    /** Sends one event to the log with the common fields. Before init there is no log to send to. */
    public void mirrorCPTrankEvent(String eventName, Map<String, Object> params) {
        // Both stay null until initThirdPartySdks has run.
        if (logger == null || AnalyticsLogger.producerClient == null) {
            Log.w(TAG, "not initialized, event dropped: " + eventName);
            return;
        }
        com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();
        logger.fillCommonContent(log);
        log.putContent("eventName", eventName);
        logger.putValueJson(log, params);
        AnalyticsLogger.producerClient.addLog(log);
    }

    /** A standard event goes to Adjust, its params as callback parameters. */
    public void mirrorTrackEvent(String eventName, Map<String, Object> params) {
        AdjustEvent event = new AdjustEvent(eventName);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values are converted with String.valueOf, so a null value becomes the text
                // "null".
                event.addCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Adjust.trackEvent(event);
    }

    /** The current attribution, else the one the last launch saved, else null. */
    public HashMap<String, Object> mirrorGetAttributionData() {
        // Once Adjust has reported attribution in this process, the live map takes precedence over
        // the saved copy.
        if (attributionState != null && attributionState.attribution != null) {
            return attributionState.buildAttributionMap();
        }
        if (appContext == null) {
            return null;
        }
        // The saved value must be a JSON object. Each top-level key becomes a map entry, and
        // nested objects stay as JSON values.
        String saved = PreferenceManager.getDefaultSharedPreferences(appContext).getString(AttributionState.ATTRIBUTION_KEY, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    public void mirrorSetAttributionChangedCallback(MirrorAttributionChangedCallback callback) {
        // Also stored on the SDK, so that a callback set before init is copied into the state when
        // the state is created.
        attributionCallback = callback;
        if (attributionState != null) {
            attributionState.attributionCallback = callback;
        }
    }
}
