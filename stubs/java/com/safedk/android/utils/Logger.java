/*
 * Stand-in for the SafeDK ad monitoring SDK (see BrandSafetyUtils): its debug log.
 */
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
        android.util.Log.d("SafeDK", message);
    }
}
