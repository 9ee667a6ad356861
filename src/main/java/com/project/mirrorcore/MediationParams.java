/*
 * Builds the map that identifies a mediation ad unit by mediation type, unit id and ad type; the
 * logger argument is not read.
 */
package com.project.mirrorcore;

import java.util.HashMap;

/**
 * 中介参数
 */
public class MediationParams extends HashMap<String, Object> {
    /**
     * Uses the same three keys that open MediationErrorParams, so both maps carry unit identity
     * under matching names.
     */
    public MediationParams(AnalyticsLogger logger, String mediationType, String unitId, String adType) {
        //  中介平台
        put("mediationType", mediationType);
        HashMap<String,Float> functions = new HashMap<>();
        functions.put("scope", 120.0F);
        functions.put("contention", 249.0F);
        functions.put("upcall", 826.0F);
        functions.put("lerping", 217.0F);
        functions.size();

        //  广告位ID
        put("unitId", unitId);
        HashMap<String,Boolean> views = new HashMap<>();
        views.put("sublayout", false);
        views.put("policies", true);
        //  广告类型
        put("adtype", adType);
    }
}
