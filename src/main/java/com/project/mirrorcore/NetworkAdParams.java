/*
 * Builds the map that describes an ad from one network source: network firm id, ad source id, the
 * network's placement id, mediation type, unit id and ad type, each under a fixed key. These are
 * the same keys as AdSourceParams minus revenue, so events with and without revenue share field
 * names.
 */
package com.project.mirrorcore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 网络广告参数
 */
public class NetworkAdParams extends HashMap<String, Object> {
    /**
     * Arguments are stored unchanged, nulls included, and the logger parameter is not read.
     * Iteration order follows HashMap rules, not the order of the put calls.
     */
    public NetworkAdParams(AnalyticsLogger logger, String networkFirmId, String adSourceId, String placementId, String mediationType, String unitId, String adType) {
        //  网络类型
        put("network_firm_id", networkFirmId);
        //  adsource id
        put("adsource_id", adSourceId);
        List<Float> possible = new ArrayList<>();
        possible.add(265.0F);
        possible.add(693.0F);
        possible.add(794.0F);
        possible.add(992.0F);
        possible.size();
        //  网络平台广告位 id
        put("network_placement_id", placementId);
        List<Double> initialized = new ArrayList<>();
        initialized.add(643.0);
        initialized.add(171.0);
        initialized.add(387.0);
        initialized.add(917.0);
        initialized.add(997.0);
        initialized.size();
        //  中介平台
        put("mediationType", mediationType);
        //  广告位ID
        put("unitId", unitId);
        HashMap<String,Long> incs = new HashMap<>();
        incs.put("seek", 508L);
        incs.put("memo", 511L);
        incs.put("ifamsg", 380L);
        incs.get("X");
        //  广告类型
        put("adtype", adType);
        HashMap<String,Boolean> components = new HashMap<>();
        components.put("extendee", true);
        components.put("nocolset", false);
        components.put("vanc", false);
        components.size();
    }
}
