package com.solrodor.core;

/**
 * <p>本类用于做应用Interstitial广告展示的弹出页管理。继承自{@link InterstitialAdActivity}类。</p>
 *
 */
public class NYDataActivity extends InterstitialAdActivity {

}
