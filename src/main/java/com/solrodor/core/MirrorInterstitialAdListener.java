package com.solrodor.core;

import java.util.Map;

/**
 * <p>本类提供插屏广告播放事件相关接口，其中：</p>
 * <ul>
 *     <li>onInterstitialAdLoaded()——加载成功回调接口</li>
 *     <li>onInterstitialAdLoadFailed()——加载失败回调接口</li>
 *     <li>onInterstitialAdPlayStart()——播放成功回调接口</li>
 *     <li>onInterstitialAdPlayFailed()——播放失败回调接口</li>
 *     <li>onInterstitialAdClose()——关闭事件回调接口</li>
 * </ul>
 *
 */

public interface MirrorInterstitialAdListener {

    /**
    * <p>加载成功回调接口。此接口预留，无有效输入参数。</p>
    */

    void onInterstitialAdLoaded(Map<String, Object> args);

    /**
     * <p>加载失败回调接口。此接口预留，无有效输入参数。</p>
     */

    void onInterstitialAdLoadFailed(Map<String, Object> args);

    /**
     * <p>播放成功回调接口。此接口预留，无有效输入参数。</p>
     */

    void onInterstitialAdPlayStart(Map<String, Object> args);

    /**
     * <p>播放失败回调接口。此接口预留，无有效输入参数。</p>
     */

    void onInterstitialAdPlayFailed(Map<String, Object> args);

    /**
     * <p>关闭回调接口。此接口预留，无有效输入参数。</p>
     */

    void onInterstitialAdClose(Map<String, Object> args);
}
