/*
 * Finishes consent handling before the SDK starts its third-party services. It reads IAB TCF
 * values from the default preferences and the results of ConsentManager's checks into a JSON
 * object. From that object it derives eea, ad_personalization and ad_user_data into sdk.extras,
 * which it also shares as AttributionState.consentMap. The callbackHolder carries the SDK,
 * callback and context through to initThirdPartySdks, which runs last even if building the flags
 * failed.
 */
package com.project.mirrorcore;

import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentInitializer implements ConsentManager.ConsentCallback {
    /**
     * Supplies the SDK whose extras are set here, plus the callback and context passed on to
     * initThirdPartySdks.
     */
    public final MirrorAnalyticsSDK.InitRequestCallback callbackHolder;

    public ConsentInitializer(MirrorAnalyticsSDK.InitRequestCallback callbackHolder) {
        this.callbackHolder = callbackHolder;
    }

    @Override
    public void applyConsent(boolean hasNecessaryConsent) {
        JSONObject json = new JSONObject();
        try {
            // Stays null if reading the preference throws, for instance when the value is stored
            // under another type. Boolean.TRUE.equals then turns that null into false.
            Boolean gdprApplies = null;
            try {
                gdprApplies = PreferenceManager.getDefaultSharedPreferences(ConsentManager.instance.context).getInt("IABTCF_gdprApplies", 0) == 1;
            } catch (Exception e) {
            }
            json.put("isGDPR", Boolean.TRUE.equals(gdprApplies));
            // Each flag is true only when the check returns Boolean.TRUE; anything else, including
            // null, gives false.
            json.put("canShowPersonalizedGoogleAds", Boolean.TRUE.equals(ConsentManager.instance.checkVendorConsents()));
            json.put("canShowGoogleAds", Boolean.TRUE.equals(ConsentManager.instance.checkAllConsentGranted()));
            json.put("canShowLimitedGoogleAds", Boolean.TRUE.equals(ConsentManager.instance.checkLegitimateInterests()));
            // Starts as false and becomes true as soon as any IABTCF_ preference exists; further
            // down it serves as the EEA signal.
            json.put("hasPopWindow", false);
            // Copies every IABTCF_ preference into the JSON and keeps integers, booleans, floats
            // and longs as their own types. Any other value is stored as the text from
            // String.valueOf.
            for (Map.Entry entry : PreferenceManager.getDefaultSharedPreferences(ConsentManager.instance.context).getAll().entrySet()) {
                String key = (String) entry.getKey();
                if (key != null && key.startsWith("IABTCF_")) {
                    json.put("hasPopWindow", true);
                    Object value = entry.getValue();
                    if (value instanceof Integer){
                        json.put(key, Integer.parseInt(String.valueOf(value)));
                    }else if (value instanceof Boolean){
                        json.put(key, Boolean.parseBoolean(String.valueOf(value)));
                    }else if (value instanceof Float){
                        json.put(key, Float.parseFloat(String.valueOf(value)));
                    }else if (value instanceof Long){
                        json.put(key, Long.parseLong(String.valueOf(value)));
                    }else{
                        json.put(key, String.valueOf(value));
                    }
                }
            }
        } catch (Exception e) {
        }

        // If an exception stopped the loop partway, this string holds only the entries added
        // before it.
        String string = json.toString();

        try {
            JSONObject jsonObject = new JSONObject(string);

            // A missing key reads as false because of the has() check.
            boolean canShowGoogleAds = jsonObject.has("canShowGoogleAds") && jsonObject.getBoolean("canShowGoogleAds");
            boolean canShowPersonalizedAds = jsonObject.has("canShowPersonalizedGoogleAds") && jsonObject.getBoolean("canShowPersonalizedGoogleAds");

            boolean eea = (jsonObject.has("hasPopWindow") && jsonObject.getBoolean("hasPopWindow"));

            // For example, canShowGoogleAds false and canShowPersonalizedAds true gives
            // ad_personalization true and ad_user_data true. ad_user_data is false only when both
            // flags are false.
            if (eea){
                callbackHolder.sdk.extras = new HashMap<String, Object>() {
                    {
                        put("eea", Boolean.TRUE);
                        put("ad_personalization", canShowPersonalizedAds);
                        put("ad_user_data", canShowGoogleAds || canShowPersonalizedAds);
                    }
                };
            }else{
                // With no TCF preferences present, all three values are the permissive defaults,
                // the same ones DefaultConsentMap sets.
                callbackHolder.sdk.extras = new HashMap<String, Object>() {
                    {
                        put("eea", Boolean.FALSE);
                        put("ad_personalization", Boolean.TRUE);
                        put("ad_user_data", Boolean.TRUE);
                    }
                };
            }

            // 同步 extras 到 AttributionState.consentMap
            AttributionState.consentMap = callbackHolder.sdk.extras;
        } catch (JSONException exp) {
        }
        // Runs whether or not parsing succeeded. On a JSONException, extras keeps whatever value
        // it had before.
        callbackHolder.sdk.initThirdPartySdks(callbackHolder.callback, callbackHolder.context);
    }
}
