/*
 * Constructing it stores none of its arguments and keeps no state.
 */
package com.project.mirrorcore;

public class ProducerHolder {

    public ProducerHolder(AnalyticsPreferences pref, boolean needReceiverContentUrl) {
    }

}
