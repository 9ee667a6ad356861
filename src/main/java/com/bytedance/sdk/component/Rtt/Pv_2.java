package com.bytedance.sdk.component.Rtt;

import java.util.List;

public class Pv_2 {
    /**
     * Whether the URL contains one of the non-empty entries of the list. A null list or URL never
     * matches.
     */
    public static boolean NZ(List<String> urls, String url) {
        if (urls == null || url == null) {
            return false;
        }
        for (String entry : urls) {
            if (entry != null && !entry.isEmpty() && url.contains(entry)) {
                return true;
            }
        }
        return false;
    }
}
