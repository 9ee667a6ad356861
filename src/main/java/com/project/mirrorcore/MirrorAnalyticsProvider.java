/*
 * Declares the calls an analytics backend implements: start-up that reports completion through a
 * Runnable, free-form events with string values, and revenue events sharing one amount, currency
 * and product id signature.
 */
package com.project.mirrorcore;

import android.content.Context;

import java.util.Map;

public interface MirrorAnalyticsProvider {
    void mirrorInit(Context context, Runnable callback);
    void mirrorLogEvent(String eventName, Map<String, String> eventValue);
    void mirrorSubscription(Double revenue, String currency, String productId);
    void mirrorInitCheckout(Double revenue, String currency, String productId);
    void mirrorAddToCard(Double revenue, String currency, String productId);
    void mirrorPurchase(Double revenue, String currency, String productId);
}
