/*
 * Replacement for the Aliyun SLS log producer, which no registry here serves. It POSTs each log
 * as one JSON object to its endpoint and reports the outcome to the callback: 0 on success, else
 * the HTTP status (or -1 when the endpoint can't be reached) and a message.
 */
package com.aliyun.sls.android.producer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class LogProducerClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final OkHttpClient httpClient = new OkHttpClient();
    private final String endpoint;
    private final LogProducerCallback callback;

    public LogProducerClient(String endpoint, LogProducerCallback callback) {
        this.endpoint = endpoint;
        this.callback = callback;
    }

    public void addLog(Log log) {
        byte[] body = new JSONObject(log.getContent()).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        Request request = new Request.Builder().url(endpoint).post(RequestBody.create(body, JSON)).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                callback.onCall(-1, "", String.valueOf(e.getMessage()), body.length, 0);
            }

            @Override public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    String reqId = String.valueOf(r.header("x-request-id", ""));
                    if (r.isSuccessful()) {
                        // Every log is posted at once and uncompressed, so compressedBytes equals
                        // the raw size; the Aliyun producer batches and compresses logs before
                        // sending.
                        callback.onCall(0, reqId, "", body.length, body.length);
                    } else {
                        callback.onCall(r.code(), reqId, r.message(), body.length, 0);
                    }
                }
            }
        });
    }
}
