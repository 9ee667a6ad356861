/*
 * Bundles one HTTP request's settings with a success/failure callback in an immutable
 * RequestConfig, and merges caller values over two defaults in withDefaults. Each RequestConfig
 * creates its own single-thread executor. It creates a main-looper Handler only when
 * runOnMainThread is true and leaves handler null otherwise.
 */
package com.solrodor.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MirrorParams {
    /**
     * Formats as TAG[SUB_TAG] from the two AdKeys constants.
     */
    public static final String logTag = String.format("%s[%s]", AdKeys.TAG, AdKeys.SUB_TAG);

    /**
     * Caller values win on a key clash because putAll runs after the defaults are added. A null
     * map returns just the two default entries. The result is always a new map, so the argument is
     * not modified.
     */
    public static Map<String, String> withDefaults(Map<String, String> custom) {

        // 기본 값 위에 사용자 정의 값을 덮어씀 (null이면 기본 값만 반환)
        Map<String, String> result = new HashMap<String, String>() {{
            put(AdKeys.DEFAULT_KEY, AdKeys.DEFAULT_VALUE);
            put(AdKeys.SECOND_KEY, AdKeys.DEFAULT_VALUE);
        }};
        if (custom != null) result.putAll(custom);

        return result;
    }


    // -----------------------------------------------------------------------------

    public interface RequestCallback {
        void onSuccess(String body);

        void onFailure(int code, String message);
    }


    // -----------------------------------------------------------------------------



    public static class RequestConfig {
        public final String url;
        public final String body;
        public final String contentType;
        public final Map<String, String> headers;
        public final int timeoutMs;
        public final int attempts;
        public final long delayMs;
        public final RequestCallback callback;
        public final ExecutorService executor;
        public final Handler handler;


        // -----------------------------------------------------------------------------


        public RequestConfig(String url, String body, String contentType, Map<String, String> headers,
                             int timeoutMs, int attempts, long delayMs, RequestCallback callback, boolean runOnMainThread) {
            this.url = url;
            this.body = body;
            this.contentType = contentType;
            this.headers = headers;
            this.timeoutMs = timeoutMs;
            this.attempts = attempts;
            this.delayMs = delayMs;
            this.callback = callback;
            // A new executor is created for each config, so requests built from separate configs
            // do not share a thread.
            this.executor = Executors.newSingleThreadExecutor();
            this.handler = runOnMainThread ? new Handler(Looper.getMainLooper()) : null;
        }


        // -----------------------------------------------------------------------------


    }
}
