/*
 * Lifecycle callbacks that track the foreground activity for the ad layer. A resume of any app
 * activity other than the SDK's ad screens makes that activity the current one in DimensionUtils
 * and posts an interstitial prepare. A pause of any activity schedules the floating ad's detach.
 * Destroying the tracked activity clears the reference so it is not held.
 */
package com.solrodor.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the floating ad on the app's current activity, never on the SDK's own ad screens.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    @Override public void onActivityResumed(Activity activity) {
        if (activity instanceof InterstitialAdActivity || activity instanceof RewardActivity) return;
        DimensionUtils.INSTANCE.activity = activity;
        // Posted, so that it runs after the detach that the last pause posted.
        AdController.getInstance().mainHandler.post(MirrorApi::prepareInterstitialAd);
    }

    @Override public void onActivityPaused(Activity activity) {
        FloatingAdView adView = AdController.getInstance().adView;
        // The view stays null until ad init has created it.
        if (adView != null) adView.scheduleDetach();
    }

    @Override public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the field; destroying any other activity leaves it set.
        if (DimensionUtils.INSTANCE.activity == activity) DimensionUtils.INSTANCE.activity = null;
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override public void onActivityStarted(Activity activity) {}

    @Override public void onActivityStopped(Activity activity) {}

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
