/*
 * Builds the same price, currency and product id keys as PriceParams, with price stored as a
 * Double.
 */
package com.project.mirrorcore;

import java.util.HashMap;

public class ProductParams extends HashMap<String, Object> {
    public ProductParams(AnalyticsLogger analyticsLogger, double price, String currency, String productId) {
        put("price", price);
        put("currency", currency);
        put("productId", productId);
    }
}
