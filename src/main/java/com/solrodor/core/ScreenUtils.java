/*
 * Copies widthPixels and heightPixels from the context's display metrics into a Size, with no
 * density scaling.
 */
package com.solrodor.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;

public class ScreenUtils {
    /**
     * The screen in pixels as the current orientation shows it.
     */
    public static Size getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
