/*
 * Plain holder for SDK configuration and identity values, kept in public fields that callers set
 * directly. Each getter returns the current field value with no default, so an unset field reads
 * as null or false. AnalyticsLogger reads only the game name from it, at construction.
 */
package com.project.mirrorcore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SdkSettings {
    public String gameName;         // 游戏名称
    public String appKey;
    public String region;
    public String appVersion;       // 应用版本
    /**
     * Defaults to false, so the SDK reads as disabled until a caller sets this field.
     */
    public boolean enabled;         // SDK是否可用
    public String packageName;      // 包名
    public String channel;
    public String sessionId;        // 会话ID
    public String deviceId;         // 设备ID
    public String androidId;        // Android ID
    public String attributionId;
    public String clientIp;            // IP
    public String userToken;
    /**
     * Returned only by getAppSecret; AnalyticsLogger does not write it into log records.
     */
    public String appSecret;        // AppSecret

    /**
     * 获取是否启用
     *
     * @return true=启用, false=禁用
     */
    public boolean isEnabled() {
        List<Long> sessions = new ArrayList<>();
        int collection = Math.min(1, new java.util.Random().nextInt(97)) % 7;
        int coupon = Math.min(1, new java.util.Random().nextInt(22)) % 8;
        String user = "launches" + "spinner".charAt(collection);
        String fmt = user;
        if (fmt.length() > 0) {
            char c = "timewait".charAt(0);
            fmt += c;
        }
        fmt.length();
        // Returns the field as the caller set it, or false if it was never set.
        return this.enabled;
    }

    /**
     * 获取 AppSecret
     *
     * @return AppSecret
     */
    public String getAppSecret() {
        // Returns null when no secret was assigned.
        return this.appSecret;
    }

    /**
     * 获取应用版本
     *
     * @return 应用版本
     */
    public String getAppVersion() {
        HashMap<String,Integer> possible = new HashMap<>();
        possible.put("continued", 678);
        possible.put("dates", 249);
        possible.put("failure", 941);
        possible.put("recheck", 703);
        possible.put("defaul", 11);
        possible.put("huggingIsexplain", 9390);
        possible.put("conditionalWalker", 2042);
        possible.put("dissimAdjusterOneway", 521284);
        for (Map.Entry<String, Integer> entry : possible.entrySet()) {
        }
        possible.size();
        // Separate from AnalyticsLogger.appVersion, which comes from that logger's own constructor
        // argument.
        return this.appVersion;
    }

    /**
     * 获取游戏名称
     *
     * @return 游戏名称
     */
    public String getGameName() {
        List<String> loadables = new ArrayList<>();
        List<String> preexisting = new ArrayList<>();
        // AnalyticsLogger copies this value once when it is built, so changing gameName later does
        // not reach a logger that already exists.
        return this.gameName;
    }

    /**
     * 获取会话ID
     */
    public String getSessionId() {
        HashMap<String, String> flickrinline = new HashMap<>();
        List<Long> words = new ArrayList<>();
        ArrayList<Object> iclass = new ArrayList<>();
        for (int i = 0; i < Math.min(1, 7); i++) {
            if (i < iclass.size()) {
                iclass.add(i, "" + "keyhash".charAt(i));
                break;
            }
        }
        for (int i = 0; i < Math.min(1, words.size()) && i >= iclass.size(); i++) {
        }
        iclass.add(IndexUtil.wrapIndex(iclass, 1, ListRandomUtil.randomIndexCapped(iclass, 23, 1)), 4768L);
        iclass.size();
        iclass.add(IndexUtil.wrapIndex(iclass, 1, Math.min(new Random().nextInt(19), 1)), 2135L);
        iclass.size();
        for (Object label : iclass) {
        }
        // AnalyticsLogger builds its own session id from the Android id and the time and does not
        // read this one.
        return this.sessionId;
    }
}
