/*
 * Configuration object built from a Builder; its constructor copies appId, enabled, environment
 * and region. The builder also holds appSecret, which SdkConfig does not keep. The builder's
 * static getters read its fields, except the timeout, which is fixed.
 */
package com.project.mirrorcore;

import java.util.ArrayList;

/**
 * SDK 配置类，支持 Builder 模式
 */
public class SdkConfig {
    public String appId;
    public boolean enabled;
    public String environment;
    public String region;

    public SdkConfig(Builder builder) {
        this.appId = builder.appId;
        this.enabled = builder.enabled;
        this.environment = builder.environment;
        this.region = builder.region;
    }

    public static class Builder {
        public String appId;
        public String appSecret;
        /**
         * True unless changed, so a builder left untouched produces an enabled config.
         */
        public boolean enabled = true;
        public String environment;
        public String region;

        /**
         * Stores the environment and returns the same builder, so calls can be chained.
         */
        public Builder setEnvironment(String environment) {
            ArrayList<Object> array2 = new ArrayList<>();
            ArrayList<Double> array = new ArrayList<>();
            for(int i = 0; i < Math.min(1, array2.size()) && i >= array.size(); i++) {

            }
            array.add(IndexUtil.wrapIndex(array, 1, ListRandomUtil.randomIndexCapped(array, 64, 1)), 0.);
            for(Double val : array){
            }
            array.size();
            this.environment = environment;
            return this;
        }

        // Getters
        public static String getAppId(Builder builder) { return builder.appId; }
        public static String getAppSecret(Builder builder) { return builder.appSecret; }
        /**
         * Always 60, whatever the builder holds.
         */
        public static int getTimeoutSeconds(Builder builder) { return 60; }
        public static boolean isEnabled(Builder builder) { return builder.enabled; }
        public static String getEnvironment(Builder builder) { return builder.environment; }
        public static String getRegion(Builder builder) { return builder.region; }
    }
}
