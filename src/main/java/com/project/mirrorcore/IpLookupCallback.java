/*
 * Handles the reply to the IP lookup that starts SDK initialization. A transport failure or an
 * unusable body uses up one unit of the SDK's ipRetryCount and calls requestIp again. Once that
 * count is zero, initState goes back to 0 and the init callback reports false, with a reason
 * prefixed by "request ip fail|" or "request ip parse error|". A parsed answer stores the IP and
 * notifies any IpListener. It then asks ConsentManager for consent when the region counts as
 * European, or hands off straight to continueInit otherwise.
 */
package com.project.mirrorcore;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp callback for the IP lookup. Both outcomes post their handling to the main thread. The
 * listener is cast to MirrorAnalyticsSDK.InitRequestCallback, so any other InitListener fails there.
 */
public class IpLookupCallback implements Callback {
    /**
     * Only its mainHandler is used here.
     */
    public final RequestDispatcher dispatcher;
    /**
     * Its sdk, context and callback fields supply all the state the two handlers read and change.
     */
    public final RequestDispatcher.InitListener listener;

    public IpLookupCallback(RequestDispatcher dispatcher, RequestDispatcher.InitListener listener) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // Captured before posting; it becomes the text after the pipe in the failure reason.
        final String errorMessage = e.getMessage();
        dispatcher.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MirrorAnalyticsSDK.InitRequestCallback requestListener = (MirrorAnalyticsSDK.InitRequestCallback) listener;
                // With ipRetryCount at 2, two failures reissue the request (2 to 1, then 1 to 0)
                // and a third reports failure, so the count is the number of retries, not of
                // attempts.
                if (requestListener.sdk.ipRetryCount.get() > 0) {
                    requestListener.sdk.ipRetryCount.decrementAndGet();
                    requestListener.sdk.requestIp(requestListener.context, requestListener.callback);
                } else {
                    // Cleared before the callback runs, so the callback already sees initState at
                    // 0.
                    requestListener.sdk.initState.set(0);
                    requestListener.callback.onMirrorInitializationComplete(false, "request ip fail|" + errorMessage);
                }
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Reading the body here, before posting, keeps network I/O off the main thread, and
        // string() also closes the body. An exception while reading is outside the try below, so
        // it does not reach the retry logic.
        final String body = response.body().string();
        dispatcher.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MirrorAnalyticsSDK.InitRequestCallback requestListener = (MirrorAnalyticsSDK.InitRequestCallback) listener;
                try {
                    // Newlines, tabs and carriage returns are removed everywhere, including inside
                    // string values, before parsing.
                    String cleaned = body.trim().replace("\n", "").replace("\t", "").replace("\r", "");
                    JSONObject object = new JSONObject(cleaned);
                    JSONObject data;
                    if (object.has("data")) {
                        data = object.getJSONObject("data");
                    } else {
                        // Without a "data" object the answer counts as a parse error: it takes
                        // the retry path below.
                        throw new JSONException("no data");
                    }
                    if (data != null) {
                        // A missing flag counts as European.
                        boolean european = !(data.has("isEuropean") && !data.getBoolean("isEuropean"));
                        // A missing ip is stored as an empty string, and the listener still
                        // receives it.
                        requestListener.sdk.ip = data.has("ip") ? data.getString("ip") : "";
                        MirrorAnalyticsSDK sdk = requestListener.sdk;
                        IpListener ipListener = sdk.ipListener;
                        if (ipListener != null) {
                            ipListener.onIpReceived(sdk.ip);
                        }
                        if (european) {
                            Context context = requestListener.context;
                            ConsentManager consentManager;
                            // One ConsentManager is created lazily under a class lock. The
                            // context from the first creation is the one it keeps.
                            synchronized (ConsentManager.class) {
                                if (ConsentManager.instance == null) {
                                    ConsentManager.instance = new ConsentManager(context);
                                }
                                consentManager = ConsentManager.instance;
                            }
                            // The context is cast to Activity here. A context that is not an
                            // Activity throws ClassCastException, which the catch below handles
                            // like a parse error and retries.
                            consentManager.requestConsent((Activity) requestListener.context, new ConsentInitializer(requestListener));
                        } else {
                            // One ConsentInitializer is stored both on the SDK and in the static
                            // RegionCallbackHolder field before continueInit runs, so both refer
                            // to the same object.
                            requestListener.sdk.nonEuropeanCallback = new ConsentInitializer(requestListener);
                            MirrorAnalyticsSDK currentSdk = requestListener.sdk;
                            RegionCallbackHolder.nonEuropeanCallback = currentSdk.nonEuropeanCallback;
                            currentSdk.continueInit(requestListener.callback, requestListener.context);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the block above lands here and uses up a retry, including
                    // one thrown by the IpListener or by requestConsent.
                    if (requestListener.sdk.ipRetryCount.get() > 0) {
                        requestListener.sdk.ipRetryCount.decrementAndGet();
                        requestListener.sdk.requestIp(requestListener.context, requestListener.callback);
                    } else {
                        requestListener.sdk.initState.set(0);
                        requestListener.callback.onMirrorInitializationComplete(false, "request ip parse error|" + e.getMessage());
                    }
                }
            }
        });
    }
}
