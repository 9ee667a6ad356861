package com.solrodor.core;

/**
 * <p>本类为内嵌Web广告播放事件回调接口类，其中包括：</p>
 * <ul>
 *     <li>onWebAdLoaded()——内嵌Web广告加载成功回调接口</li>
 *     <li>onWebAdLoadFailed()——内嵌Web广告加载失败回调接口</li>
 *     <li>onWebAdPlayStart()——内嵌Web广告播放成功回调接口</li>
 *     <li>onWebAdPlayFailed()——内嵌Web广告播放失败回调接口</li>
 *     <li>onWebAdClose()——内嵌Web广告关闭回调接口</li>
 *     <li>onReward()——内嵌Web广告奖励回调接口</li>
 * </ul>
 *
 */
public interface MirrorWebAdListener {

    /**
    * <p>加载成功回调接口。此接口预留，无有效输入参数。</p>
    */
    void onWebAdLoaded();

    /**
     * <p>加载失败回调接口。</p>
     * @param msg 字符串或信息。
     */
    void onWebAdLoadFailed(String msg);

    /**
     * <p>播放接口。此接口预留，无有效输入参数。</p>
     */
    void onWebAdPlayStart();

    /**
     * <p>播放失败回调接口。</p>
     * @param msg 字符串或信息。
     */
    void onWebAdPlayFailed(String msg);

    /**
     * <p>关闭回调接口。此接口预留，无有效输入参数。</p>
     */
    void onWebAdClose();

    /**
     * <p>奖励接口。</p>
     * @param msg 字符串或信息。
     */
    void onReward(String msg);
}
