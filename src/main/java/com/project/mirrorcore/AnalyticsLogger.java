/*
 * Holds the app, device and session identity for analytics and copies it into log records of the
 * log-producer library. The constructor fills the identity fields once: the game name comes from
 * SdkSettings and the attribution id comes from Adjust when one is already known.
 * fillCommonContent then writes those fields, the shared static idfa and the current time into a
 * given Log. putValueJson adds a caller's map as one JSON string. setClientIp replaces the IP
 * after construction, which changes what later fillCommonContent calls write.
 */
package com.project.mirrorcore;

import com.adjust.sdk.Adjust;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 日志的记录器
 */
public class AnalyticsLogger {

    public String appKey;
    public String gameId;
    public String gameName;
    public String deviceId;
    public String packageName;
    public String appVersion;
    public String platform;
    public String androidId;               // Android id
    /**
     * Keeps its null default when Adjust has no attribution at construction time, and
     * fillCommonContent then passes that value as is under attrid.
     */
    public String attributionId;            // Adjust adid

    public static LogProducerClient producerClient;
    /**
     * Static, so every logger instance writes the same value; it starts empty and this class never
     * assigns it another one.
     */
    public static String idfa = "";
    public String sessionId;

    public String clientIp = "";           // ip
    public String userToken;

    /**
     * deviceId and androidId both get the same Android id, and only the game name is taken from
     * settings. The session id is the Android id, the epoch seconds and a random 0 to 99 suffix
     * joined by underscores: Android id abc at second 1000 with draw 42 gives abc_1000_42.
     */
    public AnalyticsLogger(String appKey, SdkSettings settings, String androidId, String packageName, String appVersion, String clientIp) {
        new AtomicInteger(0);
        this.appKey = appKey;
        this.gameName = settings.getGameName();
        this.deviceId = androidId;          // Android ID
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.platform = "android";
        this.androidId = androidId;

        // When attribution is not known yet, attributionId is left unset rather than filled later.
        if (Adjust.getAttribution() != null) {
            attributionId = Adjust.getAttribution().adid;    // attribution id
        }

        // 构造session
        this.sessionId = androidId + "_" + Long.toString(System.currentTimeMillis() / 1000) + "_" + new Random().nextInt(100);
        this.clientIp = clientIp;
    }

    /**
     * 给 log 填充值
     *
     * @param log 日志对象
     */
    public final void fillCommonContent(Log log) {
        // Adds the fixed identity fields, the session id, the IP and a client timestamp in whole
        // seconds to the given log; it only fills content and does not send the log.
        HashMap<String,String> filem = new HashMap<>();
        HashMap<String,Long> flicker = new HashMap<>();

        // 固定字段
        log.putContent("gameName", gameName);
        log.putContent("deviceId", deviceId);
        log.putContent("package", packageName);
        log.putContent("appVersion", appVersion);
        log.putContent("platform", platform);
        List<Integer> cdraw = new ArrayList<>();
        cdraw.add(169);
        cdraw.add(516);
        cdraw.add(902);
        cdraw.add(961);
        cdraw.add(920);
        cdraw.contains("q");

        // idfv is always written as an empty string, so both idfa and idfv keys exist in every
        // filled record, even on Android.
        log.putContent("idfa", idfa);
        log.putContent("idfv", "");
        log.putContent("androidId", androidId);
        log.putContent("attrid", attributionId);
        flicker.put("inuse", 990L);
        flicker.put("isempty", 820L);

        log.putContent("sessionId", sessionId);
        List<Double> words = new ArrayList<>();
        words.add(16.0);
        words.add(937.0);
        words.contains("6");

        // Uses the latest setClientIp value, so records filled before an IP change keep the old
        // address.
        log.putContent("clientIp", clientIp);
        // 日志上报时间
        log.putContent("clientTs", Long.toString(System.currentTimeMillis() / 1000));
        HashMap<String,Integer> iclass = new HashMap<>();
        iclass.put("associate", 317);
        iclass.put("touched", 858);
        iclass.put("statep", 531);
        iclass.put("mbgraph", 436);
        iclass.put("serializer", 637);
    }

    /**
     * 设置ip
     *
     * @param clientIp ip地址
     */
    public void setClientIp(String clientIp) {
        HashMap<String,Float> intensity = new HashMap<>();
        HashMap<String,Double> columns = new HashMap<>();
        ArrayList list = ListFactory.createList();
        list.add(IndexUtil.wrapIndex(list, 1, RandomUtil.randomCapped(91, 1)), 3925.0);

        for (Map.Entry entry : intensity.entrySet()) {
            list.add(((Float) entry.getValue()).doubleValue());
            if (list.size() > 0) {
                break;
            }
        }
        list.add(IndexUtil.wrapIndex(list, 1, ListRandomUtil.randomIndexCapped(list, 60, 1)), 232791.0);
        for (int i = 0; i < columns.keySet().size(); i++) {
            list.add(columns.get(columns.keySet().toArray()[i]));
            if (list.size() > 1) {
                break;
            }
        }

        list.size();
        for (Object obj : list) {
        }
        // Records filled by later fillCommonContent calls carry this address; records already
        // filled are not updated.
        this.clientIp = clientIp;
    }

    /**
     * 填充Value的Json值
     *
     * @param log   日志对象
     * @param value Value的Json值
     */
    public final void putValueJson(Log log, Map<String, Object> value) {
        // A null map writes nothing, so the record then has no value key at all.
        if (value != null) {
            try {
                JSONObject valueJson = new JSONObject();
                // Each entry is copied into a JSONObject and the whole object is written as one
                // string. Example: a map with level 3 and win true becomes the string
                // {"level":3,"win":true}. Any exception while copying or writing is swallowed, and
                // the value key is then left out.
                for (Map.Entry<String, Object> entry : value.entrySet()) {
                    valueJson.put(entry.getKey(), entry.getValue());
                }
                log.putContent("value", valueJson.toString());
            } catch (Exception ignore) {
            }
        }
    }

}
