/*
 * Bridges the app to an ad API class that is found only by name at runtime, calling its static
 * methods through reflection so the code runs whether or not that class is present. Each
 * reflective method loads the class first; if it is absent or a call throws, the method returns
 * false or does nothing. MirrorOnInitPro sets things up only once, after attribution data is
 * available. It registers dynamic proxies as the API's web and interstitial listeners, then calls
 * doInit with the game config value and the attribution network and campaign. The proxies route
 * every callback through adEventHandler, which sends tracking events to MirrorAnalyticsSDK for
 * interstitial load, load failure and show, and forwards each matched callback to the listeners
 * set on the singleton.
 */
package com.project.mirrorcore;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class MirrorPro {

    /**
     * Holder class: the JVM builds the instance only when this class is first initialized, which
     * shareInstance triggers.
     */
    public static class InstanceHolder {
        public static final MirrorPro instance = new MirrorPro();
    }

    public static MirrorPro shareInstance() {
        return InstanceHolder.instance;
    }




    public interface WebAdListener {

        void onWebAdLoaded();

        void onWebAdPlayStart();

        void onWebAdClose();

        void onReward(String message);

        void onWebAdPlayFailed(String message);

        void onWebAdLoadFailed(String message);
    }

    public interface InterstitialAdListener {

        void onInterstitialAdLoadFailed(Map<String, Object> errorMap);

        void onInterstitialAdClose(Map<String, Object> infoMap);

        void onInterstitialAdPlayStart(Map<String, Object> infoMap);

        void onInterstitialAdLoaded(Map<String, Object> infoMap);

        void onInterstitialAdPlayFailed(Map<String, Object> infoMap);
    }

    /**
     * The class and method names are assembled at runtime. For example, this is
     * com.solrodor.core.MirrorApi. Any rename on the API side breaks the lookup silently.
     */
    public static final String apiClassName = String.format("com.solrodor.core.%sApi", "Mirror");

    public static final String webAdListenerClassName = String.format("com.solrodor.core.%sWebAdListener", "Mirror");

    public static final String interstitialAdListenerClassName = String.format("com.solrodor.core.%sInterstitialAdListener", "Mirror");

    /**
     * The setter is looked up by this exact name, with the listener interface as its only
     * parameter type.
     */
    public static final String setInterstitialListenerMethod = String.format("set%sInterstitialListener", "Mirror");

    /**
     * Initializing this field calls shareInstance. That loads InstanceHolder and constructs the
     * MirrorPro object while MirrorPro's own class initialization is still running on the same
     * thread, so both static fields hold that same object. The format-built names above are
     * assigned first because they come earlier in the class.
     */
    public static MirrorPro instance = MirrorPro.shareInstance();

    /**
     * Guards listener registration and doInit in MirrorOnInitPro. It is set before those
     * reflective steps run, so it stays true even if one of them throws.
     */
    public volatile boolean initialized = false;

    /**
     * adEventHandler reads these fields from the static instance, not from the object that owns
     * the handler, so only listeners set on the singleton receive callbacks.
     */
    public WebAdListener webAdListener = null;
    public InterstitialAdListener interstitialAdListener = null;

    /**
     * Class.forName runs again on every call. A missing class, or any other failure, yields null,
     * and each caller turns that into its default result.
     */
    public final Class<?> loadApiClass() {
        try {

            return Class.forName(apiClassName);

        } catch (Exception e) {
        }

        return null;
    }

    public boolean MirrorEnableInterstitialAd() {
        try {

            Class<?> apiClass = loadApiClass();

            if (apiClass == null) {
                return false;
            }

            // A static method with no arguments. The returned Boolean is unboxed, so a null result
            // throws and the method returns false.
            boolean result = (boolean) apiClass.getDeclaredMethod("enableInterstitialAd")
                    .invoke(null);

            // This info line is written on every successful call, while errors are logged only in
            // debug mode.
            Log.i(String.format("%sMax", "Mirror"), String.format("enableInterstitial: i - i %b", result));

            return result;

        } catch (Exception e) {
            if (MirrorAnalyticsSDK.mirrorGetInstance().isDebugMode()) {
                Log.e(String.format("%sMax", "Mirror"), "enableInterstitial: i - e", e);
            }
        }

        return false;
    }

    public boolean MirrorIsReady() {

        try {

            Class<?> apiClass = loadApiClass();

            if (apiClass == null) return false;

            // Unlike the neighbouring checks, a failure here returns false without any logging.
            return (boolean) apiClass.getDeclaredMethod("isReady")
                    .invoke(null);
        } catch (Exception e) {

            return false;
        }
    }

    public boolean MirrorIsReadyInterstitialAd() {

        try {

            Class<?> apiClass = loadApiClass();

            if (apiClass == null) return false;

            return (boolean) apiClass.getDeclaredMethod("isReadyInterstitialAd")
                    .invoke(null);

        } catch (Exception e) {
            if (MirrorAnalyticsSDK.mirrorGetInstance().isDebugMode()) {
                Log.e(String.format("%sMax", "Mirror"), "hasInterstitial: i - e", e);
            }
        }

        return false;
    }

    /**
     * Serves as the InvocationHandler of both listener proxies, so it receives every method the
     * API calls on either interface and picks a branch by method name alone. An exception inside a
     * branch is swallowed and the call returns null, as does any name it does not match.
     */
    public InvocationHandler adEventHandler = new InvocationHandler() {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {

                String methodName = method.getName();

                if ("onWebAdLoaded".equals(methodName)) {

                    if (instance.webAdListener != null) {
                        instance.webAdListener.onWebAdLoaded();
                    }
                } else if ("onWebAdLoadFailed".equals(methodName)) {
                    // String.valueOf turns a null argument into the text "null" instead of
                    // failing.
                    String err = String.valueOf(args[0]);

                    if (instance.webAdListener != null) {
                        instance.webAdListener.onWebAdLoadFailed(err);
                    }

                } else if ("onWebAdClose".equals(methodName)) {

                    if (instance.webAdListener != null) {
                        instance.webAdListener.onWebAdClose();
                    }

                } else if ("onWebAdPlayStart".equals(methodName)) {

                    if (instance.webAdListener != null) {
                        instance.webAdListener.onWebAdPlayStart();
                    }

                } else if ("onWebAdPlayFailed".equals(methodName)) {
                    String err = String.valueOf(args[0]);

                    if (instance.webAdListener != null) {
                        instance.webAdListener.onWebAdPlayFailed(err);
                    }

                } else if ("onReward".equals(methodName)) {
                    String err = String.valueOf(args[0]);

                    if (instance.webAdListener != null) {
                        instance.webAdListener.onReward(err);
                    }

                } else if ("onInterstitialAdLoaded".equals(methodName)) {
                    // args[0] must be a Map. Anything else, or a null map, throws, and the event
                    // is dropped with no tracking and no forwarding.
                    Map<String, Object> data = (Map<String, Object>) args[0];

                    // Keys missing from the map stay as empty strings in the tracking event.
                    String mediationType = "";
                    String adType = "";
                    String unitId = "";

                    if (data.containsKey("mediationType")) {

                        mediationType = String.valueOf(data.get("mediationType"));

                    }

                    if (data.containsKey("adType")) {
                        adType = String.valueOf(data.get("adType"));

                    }

                    if (data.containsKey("adUnitId")) {
                        unitId = String.valueOf(data.get("adUnitId"));

                    }

                    // These copies exist because the double-brace HashMap below is an anonymous
                    // subclass, and its initializer can capture only effectively final locals.
                    String finalUnitId1 = unitId;
                    String finalAdType1 = adType;
                    String finalMediationType1 = mediationType;

                    // Tracking keys differ from the API's: adUnitId is sent as unitId and adType
                    // as adtype.
                    HashMap<String, Object> paramMapBuilder = new HashMap<String, Object>() {{
                        put("mediationType", finalMediationType1);
                        put("unitId", finalUnitId1);
                        put("adtype", finalAdType1);
                    }};

                    // Tracking runs before the listener call, so if tracking throws, the catch
                    // below skips the listener as well.
                    MirrorAnalyticsSDK.mirrorGetInstance().mirrorCPTrankEvent("ad_load", paramMapBuilder);

                    if (instance.interstitialAdListener != null) {
                        instance.interstitialAdListener.onInterstitialAdLoaded(data);
                    }

                } else if ("onInterstitialAdLoadFailed".equals(methodName)) {
                    Map<String, Object> data = (Map<String, Object>) args[0];

                    String mediationType = "";
                    String adType = "";
                    String unitId = "";
                    int code = -1;
                    String message = "";

                    if (data.containsKey("mediationType")) {

                        mediationType = String.valueOf(data.get("mediationType"));

                    }

                    if (data.containsKey("adType")) {
                        adType = String.valueOf(data.get("adType"));

                    }

                    if (data.containsKey("adUnitId")) {
                        unitId = String.valueOf(data.get("adUnitId"));

                    }

                    if (data.containsKey("errorCode")) {
                        // errorCode may arrive as any type whose string form is an integer: a
                        // String "404" gives 404, while "4.0" or "abc" throws
                        // NumberFormatException and drops the whole event, including the listener
                        // call. Without the key, the code stays -1.
                        code = Integer.parseInt(String.valueOf(data.get("errorCode")));

                    }

                    if (data.containsKey("errorMsg")) {
                        message = String.valueOf(data.get("errorMsg"));

                    }

                    String finalUnitId1 = unitId;
                    String finalAdType1 = adType;
                    int finalCode = code;
                    String finalMessage = message;
                    String finalMediationType1 = mediationType;

                    HashMap<String, Object> paramMapBuilder = new HashMap<String, Object>() {{
                        put("mediationType", finalMediationType1);
                        put("unitId", finalUnitId1);
                        put("adtype", finalAdType1);
                        put("code", finalCode);
                        put("messsage", finalMessage);
                    }};

                    MirrorAnalyticsSDK.mirrorGetInstance().mirrorCPTrankEvent("ad_load_fail", paramMapBuilder);

                    if (instance.interstitialAdListener != null) {
                        instance.interstitialAdListener.onInterstitialAdLoadFailed(data);
                    }

                } else if ("onInterstitialAdClose".equals(methodName)) {
                    // Close and play-failed callbacks are forwarded unchanged, with no tracking
                    // event.
                    Map<String, Object> data = (Map<String, Object>) args[0];

                    if (instance.interstitialAdListener != null) {
                        instance.interstitialAdListener.onInterstitialAdClose(data);
                    }

                } else if ("onInterstitialAdPlayStart".equals(methodName)) {
                    Map<String, Object> data = (Map<String, Object>) args[0];

                    String mediationType = "";
                    String adType = "";
                    String unitId = "";
                    String network = "";
                    String adsource_id = "";
                    String network_placement_id = "";
                    // Stays 0.0 when revenue is missing and is then sent as "0.0".
                    double revenue = 0.0;

                    if (data.containsKey("mediationType")) {
                        mediationType = String.valueOf(data.get("mediationType"));

                    }

                    if (data.containsKey("adType")) {
                        adType = String.valueOf(data.get("adType"));

                    }

                    if (data.containsKey("adUnitId")) {
                        unitId = String.valueOf(data.get("adUnitId"));

                    }

                    if (data.containsKey("revenue")) {
                        // An Integer 2 becomes "2", parses to 2.0 and is sent as "2.0". A value
                        // that does not parse drops the whole event.
                        revenue = Double.parseDouble(String.valueOf(data.get("revenue")));

                    }

                    if (data.containsKey("network")) {
                        network = String.valueOf(data.get("network"));

                    }

                    if (data.containsKey("placementId")) {
                        network_placement_id = String.valueOf(data.get("placementId"));

                    }

                    if (data.containsKey("adsourceId")) {
                        adsource_id = String.valueOf(data.get("adsourceId"));

                    }

                    String finalUnitId1 = unitId;
                    String finalAdType1 = adType;
                    double finalRevenue1 = revenue;
                    // The API's network value is sent as network_firm_id, placementId as
                    // network_placement_id and adsourceId as adsource_id.
                    String finalNetwork_firm_id = network;
                    String finalAdsource_id = adsource_id;
                    String finalNetwork_placement_id = network_placement_id;
                    String finalMediationType1 = mediationType;

                    HashMap<String, Object> paramMapBuilder = new HashMap<String, Object>() {{
                        put("network_firm_id", finalNetwork_firm_id);
                        put("adsource_id", finalAdsource_id);
                        put("network_placement_id", finalNetwork_placement_id);
                        put("mediationType", finalMediationType1);
                        put("unitId", finalUnitId1);
                        put("adtype", finalAdType1);
                        // Plain decimal with a dot whatever the locale, with no rounding and no
                        // exponent. For example, 0.00000049 becomes "0.00000049".
                        put("revenue", BigDecimal.valueOf(finalRevenue1).toPlainString());
                    }};

                    MirrorAnalyticsSDK.mirrorGetInstance().mirrorCPTrankEvent("ad_show", paramMapBuilder);

                    if (instance.interstitialAdListener != null) {
                        instance.interstitialAdListener.onInterstitialAdPlayStart(data);
                    }

                } else if ("onInterstitialAdPlayFailed".equals(methodName)) {
                    Map<String, Object> data = (Map<String, Object>) args[0];

                    if (instance.interstitialAdListener != null) {
                        instance.interstitialAdListener.onInterstitialAdPlayFailed(data);
                    }

                }
            } catch (Exception ignored) {
            }

            return null;
        }
    };

    public void MirrorShowWebAd() {

        try {

            Class<?> apiClass = loadApiClass();

            if (apiClass == null) {
                return;
            }

            // A static method with no arguments; failures here are silent even in debug mode.
            Method method = apiClass.getDeclaredMethod("showUrl");
            method.invoke(null);

        } catch (Exception e) {
        }
    }

    public void MirrorShowInterstitialAd() {

        try {

            Class<?> apiClass = loadApiClass();

            if (apiClass == null) {
                return;
            }

            Method method = apiClass.getDeclaredMethod("showInterstitialAd");
            method.invoke(null);

        } catch (Exception e) {
            if (MirrorAnalyticsSDK.mirrorGetInstance().isDebugMode()) {
                Log.e(String.format("%sMax", "Mirror"), "showInterstitialAd: i - e", e);
            }
        }
    }

    /**
     * The handler reads this field on each callback, so a change applies from the next event, and
     * null stops forwarding. It takes effect only when set on the singleton.
     */
    public void MirrorSetListener(WebAdListener listener) {
        this.webAdListener = listener;
    }

    public void MirrorSetInterstitialAdListener(InterstitialAdListener listener) {
        this.interstitialAdListener = listener;
    }

    /**
     * A non-null token is used as the attribution map; otherwise the SDK's stored attribution is
     * used. With no API class, no Activity or no attribution, it returns before setting
     * initialized, so a later call can still complete setup.
     */
    public void MirrorOnInitPro(Activity base, HashMap<String, Object> token) {
        try {

            Log.i(String.format("%s", "Mirror"), "pro - s");

            Class<?> apiClass = loadApiClass();

            if (apiClass == null || base == null) {
                return;
            }

            Map<String, Object> attribution = token;
            if (attribution == null) {
                attribution = MirrorAnalyticsSDK.mirrorGetInstance().mirrorGetAttributionData();
            }

            if (attribution == null) {
                return;
            }

            String network = "";
            String campaign = "";

            if (attribution.containsKey("network")) {
                network = String.valueOf(attribution.get("network"));
            }

            if (attribution.containsKey("campaign")) {
                campaign = String.valueOf(attribution.get("campaign"));
            }

            // Read and logged before the initialized check, so repeat calls that return early
            // still write this line.
            String gameConfigValue = MirrorAnalyticsSDK.mirrorGetInstance().gameConfig.getValue();
            Log.i(String.format("%s", "Mirror"), String.format("pro - %s - %s - %s", network, campaign, gameConfigValue));

            if (initialized) {
                return;
            }

            initialized = true;

            {
                Class<?> listenerClass = Class.forName(webAdListenerClassName);
                // Each proxy implements only the one interface and sends all of its calls to
                // adEventHandler.
                Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, this.adEventHandler);

                // Each setter is found by exact parameter type, the interface class just loaded,
                // and invoked as a static method.
                Method listenerSetter = apiClass.getDeclaredMethod("setWebAdListener", listenerClass);

                listenerSetter.invoke(null, proxy);
            }

            {
                Class<?> listenerClass = Class.forName(interstitialAdListenerClassName);
                Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, this.adEventHandler);

                Method listenerSetter = apiClass.getDeclaredMethod(setInterstitialListenerMethod, listenerClass);

                listenerSetter.invoke(null, proxy);
            }

            // Initialize Mirror here.

            Method method = apiClass.getDeclaredMethod("doInit", Activity.class, String.class, String.class, String.class);
            // Arguments follow the looked-up parameter order: Activity, game config value,
            // network, campaign. The listeners are already registered, so any callback doInit
            // triggers reaches adEventHandler.
            method.invoke(null, base, gameConfigValue, network, campaign);

            Log.i(String.format("%s", "Mirror"), "pro - f");

        } catch (Exception e) {
            // Method.invoke wraps an exception from the called method in
            // InvocationTargetException, so the cause carries the API's own message. Otherwise the
            // exception itself is logged.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            Log.i(String.format("%s", "Mirror"), String.format("pro-err-init: %s", cause.getMessage()), e);
        }
    }

}
