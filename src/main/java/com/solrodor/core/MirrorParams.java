package com.solrodor.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MirrorParams {
    /**
     * Built once, when the class is first initialised.
     */
    public static final String logTag = String.format("%s[%s]", AdKeys.TAG, AdKeys.SUB_TAG);

    /**
     * Returns a new map each time and leaves the caller's map unchanged. Custom entries override
     * defaults with the same key. A null argument yields only the two defaults.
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

    public interface Callback2 {
        void onSuccess(String body);

        void onFailure(int code, String message);
    }


    // -----------------------------------------------------------------------------



    public static class RequestConfig {
        public final String host;
        public final String path;
        public final String name;
        public final Map<String, String> headers;
        public final int retryCount;
        public final int timeoutMs;
        public final long delayMs;
        public final Callback2 callback;
        public final ExecutorService executor;
        public final Handler handler;


        // -----------------------------------------------------------------------------


        public RequestConfig(String method, String url, String name, Map<String, String> headers,
                             int retryCount, int timeoutMs, long delayMs, Callback2 callback, boolean runOnMainThread) {
            // The method is stored in host and the URL in path.
            this.host = method;
            this.path = url;
            this.name = name;
            this.headers = headers;
            this.retryCount = retryCount;
            this.timeoutMs = timeoutMs;
            this.delayMs = delayMs;
            this.callback = callback;
            // Each RequestConfig creates its own single-thread executor.
            this.executor = Executors.newSingleThreadExecutor();
            // When runOnMainThread is false, handler is null, so users must check for null.
            this.handler = runOnMainThread ? new Handler(Looper.getMainLooper()) : null;
        }


        // -----------------------------------------------------------------------------


    }
}
