/*
 * Opens the private MirrorAnalyticsSDK preferences file on construction but keeps no reference to
 * it.
 */
package com.project.mirrorcore;

import android.content.Context;

public class AnalyticsPreferences {

    public AnalyticsPreferences(Context context) {

        context.getSharedPreferences("MirrorAnalyticsSDK", Context.MODE_PRIVATE);
    }
}
