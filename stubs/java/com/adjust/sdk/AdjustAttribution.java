/*
 * Stand-in for the Adjust attribution SDK (see Adjust): an attribution as its server reports it.
 */
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String adid;
    public String fbInstallReferrer;
}
