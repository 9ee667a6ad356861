/*
 * A single shared instance holds a settable activity and a nullable support flag; dpToPx converts
 * density-independent pixels to pixels.
 */
package com.solrodor.core;

import android.app.Activity;
import android.content.Context;

/**
 * The activity the ads show on, whether the optional classes were found, and the dp conversion.
 */
public class DimensionUtils {
    public static final DimensionUtils INSTANCE = new DimensionUtils();

    public Activity activity = null;
    public Boolean supported = null;

    public static int dpToPx(Context context, float dp) {
        // At density 2.75, 10 dp is 27.5 and rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
