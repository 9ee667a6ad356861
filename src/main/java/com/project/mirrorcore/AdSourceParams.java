/*
 * Builds the key/value map that describes one ad source and its revenue. Each constructor argument
 * is stored unchanged under a fixed string key, nulls included, and the logger argument is not
 * read.
 */
package com.project.mirrorcore;

import java.util.HashMap;

public class AdSourceParams extends HashMap<String, Object> {
    public AdSourceParams(AnalyticsLogger logger, String networkFirmId, String adSourceId, String placementId, String mediationType, String unitId, String adType, String revenue) {
        //  网络类型
        put("network_firm_id", networkFirmId);
        //  adsource id
        put("adsource_id", adSourceId);
        //  网络平台广告位 id
        put("network_placement_id", placementId);
        //  中介平台
        put("mediationType", mediationType);
        //  广告位ID
        put("unitId", unitId);
        //  广告类型
        put("adtype", adType);
        //  收益
        put("revenue", revenue);
    }
}
