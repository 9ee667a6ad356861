package com.solrodor.core;

/**
 * <p>本类用于做应用Reward广告展示的弹出页管理。继承自{@link RewardActivity}类。</p>
 *
 */
public class WGKCryptEditActivity extends RewardActivity {

}
