/*
 * Builds the price, currency and order id map for a purchase order; price is stored as a boxed
 * Double.
 */
package com.project.mirrorcore;

import java.util.HashMap;

public class OrderParams extends HashMap<String, Object> {
    public OrderParams(AnalyticsLogger analyticsLogger, double price, String currency, String orderId) {
        put("price", price);
        put("currency", currency);
        put("orderId", orderId);
    }
}
