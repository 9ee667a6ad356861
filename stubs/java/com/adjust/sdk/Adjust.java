/*
 * Stand-in for the Adjust attribution SDK, which no registry here serves. No attribution server
 * is reachable, so a run hands the attribution to giveAttribution, and tracked events are kept in
 * trackedEvents.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<>();
    private static AdjustConfig config;
    private static AdjustAttribution attribution;

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    /**
     * The version is a fixed string here, whereas the real SDK reports its own version.
     */
    public static String getSdkVersion() {
        return "android-standin";
    }

    /**
     * Only logs and stores the event, whereas the real SDK sends it to its servers.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event " + event.eventToken + " " + event.callbackParameters);
        trackedEvents.add(event);
    }

    /** What the attribution server would send: kept, and handed to the configured listener. */
    public static void giveAttribution(AdjustAttribution newAttribution) {
        attribution = newAttribution;
        if (config != null && config.onAttributionChangedListener != null) {
            config.onAttributionChangedListener.onAttributionChanged(newAttribution);
        }
    }
}
