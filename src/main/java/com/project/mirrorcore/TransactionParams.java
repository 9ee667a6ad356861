/*
 * Builds the price, currency, product id and transaction id map; the transaction id is stored
 * under the key transacationId exactly as spelled.
 */
package com.project.mirrorcore;

import java.util.HashMap;

public class TransactionParams extends HashMap<String, Object> {
    public TransactionParams(AnalyticsLogger analyticsLogger, double price, String currency, String productId, String transactionId) {
        put("price", price);
        put("currency", currency);
        put("productId", productId);
        put("transacationId", transactionId);
    }
}
