/*
 * Stand-in for the Adjust attribution SDK (see Adjust): told each new attribution.
 */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
