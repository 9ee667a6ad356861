package com.solrodor.core;

/**
 * <p>本类用于做Interstitial广告展示的允许。继承自{@link InterstitialAdActivity}类。</p>
 *
 */
public class IAInterstitialAndroidActivity extends InterstitialAdActivity {

}
