/*
 * Builds a map of price, currency and product id, keeping price as a Double rather than a
 * formatted string.
 */
package com.project.mirrorcore;

import java.util.HashMap;

public class PriceParams extends HashMap<String, Object> {
    public PriceParams(AnalyticsLogger logger, double price, String currency, String productId) {
        put("price", price);
        put("currency", currency);
        put("productId", productId);
    }
}
