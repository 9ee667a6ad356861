/*
 * Sends one HTTP POST per attempt with the config's headers, content type, timeouts and UTF-8
 * body, and stops at the first 2xx reply. A 2xx body is read whole and handed to onSuccess.
 * Otherwise, once every attempt is used, onFailure gets the last status code and reason, or -1 and
 * the exception text. Both outcomes pass through deliver, so the callback runs on the config's
 * handler when one is set.
 */
package com.solrodor.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POSTs a RequestConfig's body to its url, trying up to attempts times with delayMs between
 * attempts. The outcome goes to the callback on the config's handler, or on this thread.
 */
public class RequestTask implements Runnable {
    public final MirrorParams.RequestConfig config;

    public RequestTask(MirrorParams.RequestConfig config) {
        this.config = config;
    }

    @Override public void run() {
        // With attempts of zero or less the loop never runs, so onFailure gets -1 and an empty
        // message.
        int code = -1;
        String message = "";
        for (int attempt = 1; attempt <= config.attempts; attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(config.url).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(config.timeoutMs);
                connection.setReadTimeout(config.timeoutMs);
                connection.setDoOutput(true);
                for (Map.Entry<String, String> header : config.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                // Set after the custom headers, so it replaces any Content-Type entry among them.
                connection.setRequestProperty("Content-Type", config.contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(config.body.getBytes(StandardCharsets.UTF_8));
                }
                code = connection.getResponseCode();
                if (code >= 200 && code < 300) {
                    String body = read(connection.getInputStream());
                    deliver(() -> config.callback.onSuccess(body));
                    return;
                }
                message = connection.getResponseMessage();
            } catch (Exception e) {
                code = -1;
                message = String.valueOf(e);
            } finally {
                // Also runs on the success return, after the body has been read and the result run
                // or posted.
                if (connection != null) connection.disconnect();
            }
            // There is no sleep after the last attempt: with attempts 3 and delayMs 500, there are
            // at most two 500 ms waits.
            if (attempt < config.attempts) {
                try {
                    Thread.sleep(config.delayMs);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops retrying; the failure is then reported
                    // with the last code and message.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // Copies into effectively final locals so the lambda can capture them.
        int failedCode = code;
        String failedMessage = message;
        deliver(() -> config.callback.onFailure(failedCode, failedMessage));
    }

    private void deliver(Runnable result) {
        if (config.handler != null) {
            config.handler.post(result);
        } else {
            result.run();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = input.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            // Decodes only after every chunk is buffered, so a multibyte character split across
            // reads stays whole.
            return buffer.toString(StandardCharsets.UTF_8.name());
        }
    }
}
