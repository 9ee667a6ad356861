/*
 * Holds a main-looper Handler for posting work to the UI thread and a shared OkHttpClient;
 * InitListener is an empty marker type.
 */
package com.project.mirrorcore;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

public class RequestDispatcher {
    public static RequestDispatcher instance;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public OkHttpClient httpClient = new OkHttpClient();

    public interface InitListener {}

}
