/*
 * Bridges Unity C# code to the Mirror analytics SDK through static methods. Calls from Unity pass
 * plain strings: JSON attribute strings are parsed into nested HashMaps for the SDK, and maps
 * coming back from the SDK are turned into JSON text. Results that arrive later, from
 * initialization or attribution changes, are pushed to the Unity GameObject named MirrorCallback
 * with UnitySendMessage, while mirrorGetAttributeInfo returns its JSON directly. Every entry point
 * first looks up the current Unity Activity by reflection and, when none is found, logs an error
 * instead of calling into the SDK.
 */
package com.project.mirrorunitybridge;

import android.app.Activity;
import android.util.Log;

import com.project.mirrorcore.MirrorAnalyticsSDK;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MirrorUnityApi {

    private static final String TAG = "MirrorUnityApi";

    /**
     * Gets the current Unity Activity using reflection.
     * The Activity is needed for some MirrorAnalyticsSDK methods.
     *
     * @return The Activity or null if not found.
     */
    public static Activity getUnityActivity() {
        try {
            // Reads the static currentActivity field of UnityPlayer by name. Any failure, such as
            // the class or field being absent or the value not being an Activity, is caught,
            // logged and turned into null, so every caller must null-check.
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field currentActivityField = unityPlayerClass.getDeclaredField("currentActivity");
            // Needed because the field may not be public; get(null) works only because the field
            // is read as a static one.
            currentActivityField.setAccessible(true);
            return (Activity) currentActivityField.get(null);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get UnityPlayer.currentActivity", e);
            return null;
        }
    }

    // Helper method to convert JSONObject to HashMap
    public static HashMap<String, Object> jsonToMap(JSONObject json) {
        // Copies each top-level key. Nested JSONObjects become nested HashMaps recursively, while
        // JSONArray values and JSONObject.NULL are stored unchanged, so {"a":{"b":1},"c":[1]}
        // gives a map whose a is a HashMap {b=1} and whose c is still a JSONArray.
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Stays null if get throws, so the key is still stored, mapped to null.
            Object value = null;
            try {
                value = json.get(key);
            } catch (JSONException e) {
                // Should not happen with iterator, but handle defensively
            }

            if (value instanceof JSONObject) {
                value = jsonToMap((JSONObject) value); // Recursive call for nested objects
            }
            map.put(key, value);
        }
        return map;
    }

    //  Recursively converts a List to a JSONArray
    public static JSONArray listToJsonArray(List<?> list) {
        // Does for list elements what mapToJson does for map values: maps and lists are converted
        // recursively, null becomes JSONObject.NULL so the slot is kept, and types JSON holds
        // natively pass through.
        JSONArray jsonArray = new JSONArray();
        for (Object value : list) {
            // Recursively handle objects within the list
            if (value instanceof Map) {
                // mapToJson takes a HashMap, so a Map element is cast to that type before the
                // recursive call.
                value = mapToJson((HashMap<String, Object>) value);
            } else if (value instanceof List) {
                value = listToJsonArray((List<?>) value);
            } else if (value == null) {
                value = JSONObject.NULL;
            }
            // Add other primitive types directly
            else if (!(value instanceof Boolean || value instanceof Integer ||
                    value instanceof Long || value instanceof Float ||
                    value instanceof Double || value instanceof String)) {
                // Any other type is stored as its toString text, so a Short 7 becomes the JSON
                // string "7" rather than a number.
                value = value.toString(); // Convert other non-JSON-safe types to String
            }

            // put into array
            jsonArray.put(value);
        }
        return jsonArray;
    }

    // Helper method to convert HashMap to JSONObject
    public static JSONObject mapToJson(HashMap<String, Object> map) {
        // Each entry is converted inside its own try, so an entry whose conversion or put throws
        // is logged and left out, while the remaining entries are still added.
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                // Handle null values
                if (value == null) {
                    // JSONObject.NULL keeps the key in the output, since putting a plain null into
                    // a JSONObject removes the key instead.
                    value = JSONObject.NULL;
                }
                // Recursively handle nested objects
                else if (value instanceof Map) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> subMap = (HashMap<String, Object>) value;
                    value = mapToJson(subMap);

                } else if (value instanceof List) {
                    value = listToJsonArray((List<?>) value);
                }
                // Add other primitive types directly
                else if (!(value instanceof Boolean || value instanceof Integer ||
                        value instanceof Long || value instanceof Float ||
                        value instanceof Double || value instanceof String)) {
                    value = value.toString(); // Convert other non-JSON-safe types to String
                }

                json.put(key, value);
            } catch (Exception e) {
                Log.e(TAG, "Error adding object to JSON: " + key, e);
            }
        }
        return json;
    }

    /**
     * appSmallID goes straight to the SDK; callbackId is only echoed back in the completion JSON
     * so the Unity side can match the result to its request.
     */
    public static void mirrorInit(final String appSmallID, final String callbackId) {
        Log.i(TAG, "mirrorInit called with config: " + appSmallID);
        final Activity context = getUnityActivity();
        // Both the attribution callback and SDK initialization are set up only when an Activity
        // exists; without one, Unity gets an immediate failure result instead.
        if (context != null) {
            // Set the global attribution callback first
            MirrorAnalyticsSDK.mirrorGetInstance().mirrorSetAttributionChangedCallback(new MirrorAnalyticsSDK.MirrorAttributionChangedCallback() {
                @Override
                public void onMirrorAttributionChanged(HashMap<String, Object> attributionData) {
                    // UnitySendMessage carries only a string, so each attribution map the SDK
                    // reports is serialized with mapToJson and delivered to
                    // MirrorCallback.onMirrorAttributionChanged.
                    JSONObject jsonObject = mapToJson(attributionData);
                    Map<String, String> stringStringMap = new HashMap<>();
                    stringStringMap.put("fwhtx", "resign");
                    stringStringMap.put("serialization", "newly");
                    stringStringMap.put("avgy", "modm");
                    stringStringMap.size();
                    UnityPlayer.UnitySendMessage("MirrorCallback", "onMirrorAttributionChanged", jsonObject.toString());
                }
            });

            // Now initialize the SDK
            MirrorAnalyticsSDK.mirrorGetInstance().mirrorInit(context, appSmallID, new MirrorAnalyticsSDK.MirrorInitializationCallback() {
                @Override
                public void onMirrorInitializationComplete(boolean success, String msg) {
                    // The result has the keys hasSuccess, msg and callbackId, the same shape as
                    // the failure message sent when no Activity is found.
                    JSONObject resultJson = new JSONObject();
                    // 创建HashMap
                    HashMap<String, Long> connectionValues = new HashMap<String, Long>();
                    long connection = 816L;
                    connectionValues.put("connection", connection);
                    long yyyy = 22L;
                    connectionValues.put("yyyy", yyyy);
                    connectionValues.size();
                    try {
                        resultJson.put("hasSuccess", success);
                        resultJson.put("msg", msg);
                        resultJson.put("callbackId", callbackId);
                        HashMap<String, Integer> codecValues = new HashMap<>();
                        int makect = 52;
                        codecValues.put("makect", makect);
                        int hybrid = 9;
                        codecValues.put("hybrid", hybrid);
                        int mdns = 484;
                        codecValues.put("mdns", mdns);
                        int decompressed = 797;
                        codecValues.put("decompressed", decompressed);
                        codecValues.size();
                        int huffyuvencdsp = 384;
                        codecValues.put("huffyuvencdsp", huffyuvencdsp);

                    } catch (JSONException e) {
                        // The completion message is still sent after this, carrying whichever keys
                        // were added before the failure.
                        Log.e(TAG, "Error creating callback JSON", e);
                    }
                    // Use a specific method on the C# side to receive completion with callbackId
                    UnityPlayer.UnitySendMessage("MirrorCallback", "onMirrorInitializationComplete", resultJson.toString());

                    List<Double> trailingValues = new ArrayList<>();
                    double first = 251.0;
                    trailingValues.add(first);
                    double second = 171.0;
                    trailingValues.add(second);
                    double third = 60;
                    trailingValues.add(third);
                }
            });
        } else {
            // Reports failure at once through the same Unity method as a normal completion, so the
            // caller waiting on callbackId gets an answer even though the SDK was never started.
            Log.e(TAG, "Failed to get context for mirrorInit");
            // Call callback with failure immediately
            JSONObject errorJson = new JSONObject();
            try {
                errorJson.put("hasSuccess", false);
                errorJson.put("msg", "Failed to get context");
                errorJson.put("callbackId", callbackId);
            } catch (JSONException e) {
                Log.e(TAG, "Error creating error callback JSON", e);
            }
            UnityPlayer.UnitySendMessage("MirrorCallback", "onMirrorInitializationComplete", errorJson.toString());
        }
    }

    /**
     * Invia un evento standard con attributi.
     *
     * @param eventName  Nome dell'evento.
     * @param attributes Stringa JSON contenente gli attributi chiave-valore.
     */
    public static void mirrorTrackEvent(String eventName, String attributes) {
        // Parses attributes into a nested HashMap before checking for an Activity; malformed JSON
        // is logged and the event is dropped without reaching the SDK.
        Log.i(TAG, "mirrorTrackEvent called with event: " + eventName + ", params: " + attributes);
        try {
            JSONObject jsonObject = new JSONObject(attributes);
            HashMap<String, Object> attrMap = jsonToMap(jsonObject);
            // The Activity only gates the call and is not passed to the SDK.
            Activity context = getUnityActivity(); // Activity needed
            if (context != null) {
                MirrorAnalyticsSDK.mirrorGetInstance().mirrorTrackEvent(eventName, attrMap);
            } else {
                Log.e(TAG, "Failed to get context for mirrorTrackEvent");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON in mirrorTrackEvent", e);
        }
    }

    /**
     * Invia un evento CPT/Rank.
     *
     * @param eventName  Nome dell'evento.
     * @param attributes Stringa JSON contenente gli attributi chiave-valore.
     */
    public static void mirrorLog(String eventName, String attributes) {
        // Uses the same parsing, Activity check and error handling as mirrorTrackEvent, but
        // forwards to the SDK's mirrorCPTrankEvent.
        Log.i(TAG, "mirrorLog called with event: " + eventName + ", params: " + attributes);
        try {
            JSONObject jsonObject = new JSONObject(attributes);
            HashMap<String, Object> attrMap = jsonToMap(jsonObject);
            Activity context = getUnityActivity(); // Activity needed
            if (context != null) {
                MirrorAnalyticsSDK.mirrorGetInstance().mirrorCPTrankEvent(eventName, attrMap);
            } else {
                Log.e(TAG, "Failed to get context for mirrorLog");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON in mirrorLog", e);
        }
    }

    /**
     * Restituisce i dati di attribuzione dall'ultimo avvio.
     *
     * @return Stringa JSON con i dati di attribuzione.
     */
    public static String mirrorGetAttributeInfo() {
        // Returns its result directly to the caller rather than through UnitySendMessage. The text
        // "{}" comes back both when no Activity is found and when the SDK has no attribution data,
        // so the caller cannot tell these two cases apart.
        Log.d(TAG, "mirrorGetAttributeInfo called");
        Activity context = getUnityActivity();
        if(context != null){
            // Convert the attribution data map to a JSON object string
            HashMap<String, Object> attributionData = MirrorAnalyticsSDK.mirrorGetInstance().mirrorGetAttributionData();
            if (attributionData == null) return "{}"; // No attribution yet
            // Nested maps and lists in the attribution data become nested JSON objects and arrays
            // through mapToJson.
            JSONObject attributionJson = mapToJson(attributionData);
            return attributionJson.toString();
        } else {
            Log.e(TAG, "Failed to get context for mirrorGetAttributeInfo");
            return "{}"; // Return empty JSON object on error
        }
    }

}
