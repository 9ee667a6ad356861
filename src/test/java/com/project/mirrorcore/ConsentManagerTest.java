/*
 * Exercises ConsentManager's three TCF checks against purpose and vendor bit strings stored under
 * IABTCF keys in the default SharedPreferences. Each row writes all four strings and then joins
 * the three Boolean results into one space-separated string, so a null result prints as null. The
 * rows cover full consent, missing purposes, legitimate interest standing in for consent, strings
 * that are too short, and vendor bits at the wrong position.
 */
package com.project.mirrorcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {
    static final String V755 = bits(755, 755);
    ConsentManager manager;
    SharedPreferences prefs;

    @Before public void setUp() {
        // Also assigns the static instance, so code that reads ConsentManager.instance sees this
        // manager; clearing the preferences keeps values from earlier runs out.
        manager = ConsentManager.instance = new ConsentManager(RuntimeEnvironment.getApplication());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().clear().commit();
    }

    /**
     * Builds a string of '0' with the given 1-based positions set to '1': bits(5, 2, 5) is 01001,
     * and V755 is 754 zeros followed by a 1.
     */
    static String bits(int length, int... ones) {
        char[] chars = new char[length];
        Arrays.fill(chars, '0');
        for (int one : ones) chars[one - 1] = '1';
        return new String(chars);
    }

    /** personalised (checkVendorConsents), all (checkAllConsentGranted), limited (checkLegitimateInterests) */
    String checks(String purposeConsents, String purposeLi, String vendorConsents, String vendorLi) {
        prefs.edit().putString("IABTCF_PurposeConsents", purposeConsents)
                .putString("IABTCF_PurposeLegitimateInterests", purposeLi)
                .putString("IABTCF_VendorConsents", vendorConsents)
                .putString("IABTCF_VendorLegitimateInterests", vendorLi).commit();
        return manager.checkVendorConsents() + " " + manager.checkAllConsentGranted() + " " + manager.checkLegitimateInterests();
    }

    @Test public void tcfRulesForVendor755() {
        String all = bits(10, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        assertEquals("true true true", checks(all, "", V755, ""));
        assertEquals("false true true", checks(bits(10, 1, 2, 4, 7, 9, 10), "", V755, ""));
        assertEquals("false true true", checks(bits(10, 1, 2, 3, 7, 9, 10), "", V755, ""));
        // Without purpose 1, only the limited check holds.
        assertEquals("false false true", checks(bits(10, 2, 3, 4, 7, 9, 10), "", V755, ""));
        // Consent for 1, 3 and 4 plus legitimate interest for 2, 7, 9 and 10 gives all true when
        // vendor 755 has both bits; the next two rows each drop one vendor bit.
        assertEquals("true true true", checks(bits(4, 1, 3, 4), bits(10, 2, 7, 9, 10), V755, V755));
        assertEquals("false false false", checks(bits(4, 1, 3, 4), bits(10, 2, 7, 9, 10), V755, ""));
        assertEquals("false false true", checks(bits(4, 1, 3, 4), bits(10, 2, 7, 9, 10), "", V755));
        assertEquals("false false false", checks(bits(10, 1, 2, 3, 4, 7, 9), bits(10, 10), V755, ""));
        // A nine-character string lacks purpose 10, so all three checks fail even with every bit
        // set.
        assertEquals("false false false", checks(bits(9, 1, 2, 3, 4, 5, 6, 7, 8, 9), "", V755, ""));
        // Vendor bits at 754 and 756 are off by one and are expected to count as no vendor grant.
        assertEquals("false false false", checks(all, all, bits(755, 754), bits(756, 756)));

        prefs.edit().clear().commit();
        assertEquals("false false false", manager.checkVendorConsents() + " " + manager.checkAllConsentGranted()
                + " " + manager.checkLegitimateInterests());
        // An int stored where a string is expected makes all three checks return null.
        prefs.edit().putInt("IABTCF_PurposeConsents", 1).commit();
        assertNull(manager.checkVendorConsents());
        assertNull(manager.checkAllConsentGranted());
        assertNull(manager.checkLegitimateInterests());
        prefs.edit().clear().commit();
        ConsentManager.instance = null;
        // With the static instance cleared, the same object is expected to return null.
        assertNull(manager.checkVendorConsents());
    }
}
