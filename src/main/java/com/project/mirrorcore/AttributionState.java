/*
 * Holds Adjust-related settings and the latest attribution for the SDK, plus a static consent map
 * shared across all instances. AttributionChangeListener sets attribution, calls
 * saveAttributionJson and then reads buildAttributionMap for the callback. ConsentInitializer
 * assigns consentMap.
 */
package com.project.mirrorcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttributionState {
    /** The default-preferences key of the saved attribution JSON. */
    public static final String ATTRIBUTION_KEY = "MIRROR_SP_KEY_ADJUST_LOCAL";

    public String token;
    public String sdkVersion = "";
    public String platform = "";
    public String locale = "";
    public String userAgent = "";

    public AdjustConfig adjustConfig;
    /**
     * Null by default, in which case attribution changes fire no callback.
     */
    public MirrorAnalyticsSDK.MirrorAttributionChangedCallback attributionCallback = null;
    /**
     * Static, so every instance sees the same map. ConsentInitializer assigns it the very object
     * it stores in sdk.extras, so a change made through either reference shows in both.
     */
    public static HashMap<String, Object> consentMap;

    /**
     * Null until the first attribution change arrives.
     */
    public AdjustAttribution attribution = null;

    /**
     * Writes the JSON string into the context's default preferences under ATTRIBUTION_KEY and
     * replaces any earlier value.
     */
    public static void saveAttributionJson(AttributionState state, Context context, String attributionJsonStr) {
        HashMap<String, Float> map = new HashMap<>();
        ArrayList<Long> list = new ArrayList<>();
        HashMap<String, Object> map4 = new HashMap<>();
        map4.put("nlmeans", 57.0f);
        map4.put("irrelevant", 864.0f);
        map4.put("timers", 990.0f);
        map4.put("sharing", 381.0f);
        map4.put("sessions", 886.0f);
        map4.put("argument", 994.0f);
        map4.put("edtsLogical", 9901.0f);
        for (Map.Entry<String, Float> entry : map.entrySet()) {
            map4.put("framedata", entry.getValue());
            if (map4.size() > 0) {
                break;
            }
        }
        map4.put("guides", 9f);
        for (int i = 0; i < list.size(); i++) {
            map4.put("quotesOneinchBridging", list.get(i).floatValue());
            if (map4.size() > 1) {
                break;
            }
        }
        map4.size();
        for (Map.Entry<String, Object> entry : map4.entrySet()) {
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        HashMap<String, Object> map5 = new HashMap<>();
        map5.put("clearvideodata", 960);
        map5.put("reenable", 857);
        map5.size();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this call already sees the new string.
        editor.putString(ATTRIBUTION_KEY, attributionJsonStr).apply();
    }

    /**
     * Of the arguments, only token, sdkVersion, platform, locale and userAgent are kept.
     */
    public AttributionState(String token, String appId, String appSecret, String environment, String sdkVersion, String platform, String locale, String userAgent) {
        this.token = token;
        this.sdkVersion = sdkVersion;

        this.platform = platform;
        this.locale = locale;
        this.userAgent = userAgent;
    }

    /**
     * Returns null when no attribution has arrived yet. Otherwise the map always holds all eight
     * keys, and any null field is replaced by the string "null". For example, an attribution whose
     * network is null yields "network" -> "null", so callers can read every key without null
     * checks.
     */
    public HashMap<String, Object> buildAttributionMap() {
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, Object> result = null;
        if (this.attribution != null) {
            result = new HashMap<>();

            result.put("trackerToken", this.attribution.trackerToken == null ? "null" : this.attribution.trackerToken);
            result.put("trackerName", this.attribution.trackerName == null ? "null" : this.attribution.trackerName);
            result.put("network", this.attribution.network == null ? "null" : this.attribution.network);
            result.put("campaign", this.attribution.campaign == null ? "null" : this.attribution.campaign);
            result.put("adgroup", this.attribution.adgroup == null ? "null" : this.attribution.adgroup);
            result.put("creative", this.attribution.creative == null ? "null" : this.attribution.creative);
            result.put("adid", this.attribution.adid == null ? "null" : this.attribution.adid);
            result.put("fbInstallReferrer", this.attribution.fbInstallReferrer == null ? "null" : this.attribution.fbInstallReferrer);
        }
        return result;
    }
}
