/*
 * Reports the outcome of each log upload from the log-producer library to Android logcat under one
 * tag. Result 0 logs a success line, and any other result logs the library's error message. The
 * logger passed to the constructor is not kept.
 */
package com.project.mirrorcore;

import android.util.Log;

import com.aliyun.sls.android.producer.LogProducerCallback;

import java.util.HashMap;

/**
 * 日志发送回调用于处理日志发送成功/失败
 */
public class LogSendCallback implements LogProducerCallback {

    public LogSendCallback(AnalyticsLogger logger) {
    }

    /**
     * Both outcomes are written at error level, so success lines also appear when logcat is
     * filtered to errors.
     */
    @Override
    public void onCall(int result, String reqId, String errorMes, int logBytes, int compressedBytes) {
        // 日志投递成功
        if (result == 0) {
            Log.e("MirrorAnalyticsSDK", "send success");
            HashMap<String,Boolean> filemgr = new HashMap<>();
            filemgr.put("chirp", false);
            filemgr.put("producer", false);
            filemgr.put("authenticated", false);
            filemgr.put("cuda", false);
            filemgr.size();
        } else {
            // 日志投递失败
            Log.e("MirrorAnalyticsSDK", "send error|" + errorMes);
        }
    }
}
