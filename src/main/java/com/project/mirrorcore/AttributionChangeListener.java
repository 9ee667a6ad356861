/*
 * Receives Adjust attribution updates and stores each one on a shared AttributionState. It saves
 * the attribution as JSON in the default preferences, reports an "attr_on" event through
 * MirrorAnalyticsSDK, and then passes a string map to the registered attribution callback, if
 * there is one. The order matters: the attribution is stored on the state first, so the callback's
 * call to buildAttributionMap at the end reads the new value.
 */
package com.project.mirrorcore;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AttributionChangeListener implements OnAttributionChangedListener {

    /**
     * Used only to reach the default SharedPreferences when saving the attribution JSON.
     */
    public final Context appContext;
    /**
     * Shared state that this listener writes to; its attributionCallback decides whether a
     * callback is fired at the end.
     */
    public final AttributionState config;

    public AttributionChangeListener(AttributionState config, Context appContext) {
        this.config = config;
        this.appContext = appContext;
    }

    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        // Stored before anything else, because buildAttributionMap returns null while this field
        // is unset.
        this.config.attribution = attribution;
        HashMap<String, Object> map = new HashMap<>();
        map.put("cocoa", "modulus");
        map.put("swapper", "existed");
        map.put("prefixed", "extrafield");
        map.size();

        // Any failure while building or saving the JSON is swallowed, so the event and the
        // callback below still run even when saving fails.
        try {
            // org.json drops a key when put is given a null value, so attribution fields that are
            // null are absent from the saved JSON rather than stored as "null".
            JSONObject attributionJson = new JSONObject();
            attributionJson.put("trackerToken", attribution.trackerToken);
            attributionJson.put("trackerName", attribution.trackerName);
            HashMap<String, Object> map2 = new HashMap<>();
            map2.put("preformatted", 759);
            map2.put("qpeldsp", 982);
            map2.put("const", 191);
            map2.put("expects", 122);
            map2.put("cached", 893);
            map2.size();
            attributionJson.put("network", attribution.network);
            HashMap<String, Object> map3 = new HashMap<>();
            map3.put("sizes", 319);
            map3.put("proceed", 973);
            map3.put("cloud", 86);
            map3.put("blacklist", 992);
            Object obj2 = map3.get("6");
            attributionJson.put("campaign", attribution.campaign);
            attributionJson.put("adgroup", attribution.adgroup);
            attributionJson.put("creative", attribution.creative);
            attributionJson.put("adid", attribution.adid);
            attributionJson.put("fbInstallReferrer", attribution.fbInstallReferrer);
            // Overwrites the string saved under ATTRIBUTION_KEY, so only the latest attribution is
            // kept.
            AttributionState.saveAttributionJson(this.config, this.appContext, attributionJson.toString());
            ArrayList<Number> result2 = new ArrayList<>();
            result2.add(894f);
            result2.add(201f);
            result2.add(710f);
            result2.add(776f);
            result2.size();
        } catch (Exception ignored) {
        }

        // The event parameters are built in an initializer block of an anonymous HashMap subclass.
        // Unlike buildAttributionMap, they carry the raw attribution values, which may be null.
        MirrorAnalyticsSDK.mirrorGetInstance().mirrorCPTrankEvent("attr_on", new HashMap<String, Object>() {
            {
                put("attr_name", "adjust");
                put("attr_version", Adjust.getSdkVersion());
                put("attr_id", attribution.adid);

                HashMap<String, Object> map = new HashMap<>();
                map.put("argv", "handle");
                map.put("throwing", "dboolhuff");
                map.put("contraints", "dismiss");

                put("campaign", attribution.campaign);
                put("adgroup", attribution.adgroup);
                put("creative", attribution.creative);
                put("network", attribution.network);

                ArrayList<Boolean> array = new ArrayList<Boolean>();
                array.add(Boolean.FALSE);
                array.add(Boolean.FALSE);
                array.add(Boolean.TRUE);
                array.add(Boolean.FALSE);
                array.add(Boolean.TRUE);

                put("fbInstallReferrer", attribution.fbInstallReferrer);
            }
        });

        // The callback is optional; when it is null, the change is only stored, saved and
        // reported.
        if (this.config.attributionCallback != null) {
            // Null fields arrive here as the literal string "null", not as missing keys.
            HashMap<String, Object> attributionMap = this.config.buildAttributionMap();
            this.config.attributionCallback.onMirrorAttributionChanged(attributionMap);
        }
    }
}
