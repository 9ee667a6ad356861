/*
 * A map preset to the non-EEA consent values: eea false, with ad_personalization and ad_user_data
 * both true.
 */
package com.project.mirrorcore;

import java.util.HashMap;

@SuppressWarnings("serial")
public class DefaultConsentMap extends HashMap<String,Object> {
    public DefaultConsentMap(MirrorAnalyticsSDK.InitRequestCallback callbackHolder){
        put("eea", Boolean.FALSE);
        put("ad_personalization", Boolean.TRUE);
        put("ad_user_data", Boolean.TRUE);
    }
}
