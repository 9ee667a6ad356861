/*
 * Replacement for the Aliyun SLS log producer (see LogProducerClient): told the outcome of each
 * send, resultCode 0 on success.
 */
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
