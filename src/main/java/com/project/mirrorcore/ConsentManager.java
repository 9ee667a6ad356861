/*
 * Runs the consent flow through the User Messaging Platform and reads the stored IAB TCF strings
 * to decide whether the listed ad purposes are granted. requestConsent fetches consent info first.
 * It then either shows the form through showConsentForm or reports straight to the callback, and
 * each branch ends in one applyConsent call with true or false. The three check methods read the
 * TCF strings from default shared preferences through the static instance's context, so instance
 * must be set first. Each returns null instead of throwing when anything fails.
 */
package com.project.mirrorcore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.List;

public class ConsentManager {

    /**
     * Stored as the application context, so keeping this manager alive does not hold on to an
     * Activity.
     */
    public final Context context;
    /**
     * Assigned by requestConsent and read inside showConsentForm's callbacks, so requestConsent
     * must run before showConsentForm.
     */
    public ConsentInformation consentInfo;

    /***
     *  单例控制
     */
    public static ConsentManager instance;

    /**
     * Construction only stores the context; nothing is fetched until requestConsent is called.
     */
    public ConsentManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /***
     * 授权管理：
     *      获取当前状态
     *      申请当前授权（弹窗）
     */
    public interface ConsentCallback{
        /**
         * Called with true when consent is granted or no form is needed, and with false on refusal
         * or on any load or update error.
         */
        void applyConsent(boolean hasNecessaryConsent);
    }

    /**
     * Requests fresh consent info with the under-age tag set to false. On success, an available
     * form leads to showConsentForm and no form counts as consent; an update error reports false.
     */
    public void requestConsent(Activity activity, ConsentCallback callback) {

        consentInfo = UserMessagingPlatform.getConsentInformation(context);

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    if (consentInfo.isConsentFormAvailable()) {
                        // 表单可用：显示表单
                        showConsentForm(activity, callback);
                    } else {
                        // 表单不可用：视为同意
                        ((ConsentInitializer) callback).applyConsent(true);
                    }
                },
                error -> ((ConsentInitializer) callback).applyConsent(false)
        );
    }

    public final void showConsentForm(Activity activity, ConsentCallback callback) {
        UserMessagingPlatform.loadConsentForm(
                context,
                consentForm -> {
                    // The form is shown only while status is REQUIRED; any other status at load
                    // time reports true without showing it.
                    if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        consentForm.show(
                                activity,
                                formError -> {
                                    // After the form closes, only an OBTAINED status counts as
                                    // consent; any other status, including after a form error,
                                    // reports false.
                                    if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                        // 用户点击同意
                                        ((ConsentInitializer) callback).applyConsent(true);
                                    } else {
                                        // 用户点击拒绝
                                        ((ConsentInitializer) callback).applyConsent(false);
                                    }
                                }
                        );
                    } else {
                        // 无需显示表单，直接使用
                        ((ConsentInitializer) callback).applyConsent(true);
                    }
                },
                error -> ((ConsentInitializer) callback).applyConsent(false)
        );
    }

    /***
     *    检查指定的位是否为 1
     *    return: True 如果指定的位是 1
     *           False 如果指定的位是 0 或字段长度不足
     *
     */
    public final boolean isConsentBitSet(String consentString, int position) {
        // position is 1-based and must be at least 1. Example: "0110" gives true at position 3 and
        // false at position 5, because the length 4 is shorter than 5. An empty string gives false
        // for every position.
        return consentString.length() >= position &&
                "1".equals(consentString.substring(position - 1, position));
    }

    /***
     *     检查所需 Purpose 的同意位是否全部为 1，且供应商已同意
     */
    public final boolean checkPurposesGranted(List<Integer> requiredPurposes,
                                         String purposeConsents,
                                         boolean vendorConsent) {
        // True only when every listed purpose bit is 1 and vendorConsent is true, stopping at the
        // first 0. Example: purposes 1, 3, 4 with "1011" pass the bit test, so the result equals
        // vendorConsent. An empty list reduces to vendorConsent.
        boolean authorized = true;
        for (int purpose : requiredPurposes) {
            if (!isConsentBitSet(purposeConsents, purpose)) {
                authorized = false;
                break;
            }
        }
        return authorized && vendorConsent;
    }

    /***
     *     每个所需的 Purpose 需满足其一：
     *     Purpose Legitimate Interests 位为 1 且 Vendor Legitimate Interests 成立，
     *     或 Purpose Consents 位为 1 且 Vendor Consent 成立
     */
    public final boolean checkVendorPurposeConsent(List<Integer> requiredPurposes,
                                              String purposeConsents,
                                              String purposeLegitimateInterests,
                                              boolean vendorConsent,
                                              boolean vendorLegitimateInterest) {
        // Each purpose may pass by a different route. Example: purposes 2 and 7 with legitimate
        // interests "01", consents "0000001" and both vendor flags true pass: 2 passes through
        // legitimate interest and 7 through consent. An empty list returns true because authorized
        // starts true.
        boolean authorized = true;
        for (int purpose : requiredPurposes) {
            boolean legitimateOk = isConsentBitSet(purposeLegitimateInterests, purpose) && vendorLegitimateInterest;
            boolean consentOk = isConsentBitSet(purposeConsents, purpose) && vendorConsent;
            authorized = legitimateOk || consentOk;
            if (!authorized) {
                break;
            }
        }
        return authorized;
    }

    /***
     *      检查 Purpose 1、3、4 的同意，以及 Purpose 2、7、9、10 的同意或合法利益
     */
    public final Boolean checkVendorConsents() {
        // Needs strict consent for purposes 1, 3 and 4, and consent or legitimate interest for 2,
        // 7, 9 and 10. A missing preference reads as an empty string and fails every bit test, so
        // a device with no stored TCF data gets false, not null.
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(instance.context);
            String purposeConsentString = sharedPreferences.getString("IABTCF_PurposeConsents", "");
            String vendorConsentString = sharedPreferences.getString("IABTCF_VendorConsents", "");
            String vendorLegitimateInterestString = sharedPreferences.getString("IABTCF_VendorLegitimateInterests", "");
            String purposeLegitimateInterestString = sharedPreferences.getString("IABTCF_PurposeLegitimateInterests", "");

            // Bit 755 of the vendor strings is the only vendor checked, by both routes.
            boolean vendorConsent = isConsentBitSet(vendorConsentString, 755);
            boolean vendorLegitimateInterest = isConsentBitSet(vendorLegitimateInterestString, 755);

            boolean purposesGranted = checkPurposesGranted(java.util.Arrays.asList(1, 3, 4), purposeConsentString, vendorConsent);
            boolean vendorPurposeGranted = checkVendorPurposeConsent(java.util.Arrays.asList(2, 7, 9, 10), purposeConsentString, purposeLegitimateInterestString, vendorConsent, vendorLegitimateInterest);
            if (purposesGranted && vendorPurposeGranted){
                return true;
            }
            return false;
        }catch (Exception e) {
            return null;
        }
    }

    /***
     *    检查是否已同意所要求的交叉 Purposes
     */
    public final Boolean checkLegitimateInterests(){
        // Checks purposes 2, 7, 9 and 10 only. The purpose consent string is still read because
        // consent is one of the two ways each purpose can pass.
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(instance.context);
            String purposeConsentString = sharedPreferences.getString("IABTCF_PurposeConsents", "");
            String vendorConsentString = sharedPreferences.getString("IABTCF_VendorConsents", "");

            String vendorLegitimateInterestString = sharedPreferences.getString("IABTCF_VendorLegitimateInterests", "");
            String purposeLegitimateInterestString = sharedPreferences.getString("IABTCF_PurposeLegitimateInterests", "");

            boolean vendorConsent = isConsentBitSet(vendorConsentString, 755);

            boolean vendorLegitimateInterest = isConsentBitSet(vendorLegitimateInterestString, 755);
            return checkVendorPurposeConsent(java.util.Arrays.asList(2, 7, 9, 10), purposeConsentString, purposeLegitimateInterestString, vendorConsent,  vendorLegitimateInterest);

        } catch (Exception e) {
            return null;
        }
    }


    /***
     *    检查 Purpose 1 的同意，以及 Purpose 2、7、9、10 的同意或合法利益
     */
    public final Boolean checkAllConsentGranted(){
        // Like checkVendorConsents, but only purpose 1 needs strict consent, so this can return
        // true where checkVendorConsents returns false for purposes 3 or 4.
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(instance.context);
            String purposeConsentString = sharedPreferences.getString("IABTCF_PurposeConsents", "");
            String vendorConsentString = sharedPreferences.getString("IABTCF_VendorConsents", "");
            String vendorLegitimateInterestString = sharedPreferences.getString("IABTCF_VendorLegitimateInterests", "");
            String purposeLegitimateInterestString = sharedPreferences.getString("IABTCF_PurposeLegitimateInterests", "");

            // 检查供应商 755 的同意与合法利益
            boolean vendorConsent = isConsentBitSet(vendorConsentString, 755);
            boolean vendorLegitimateInterest = isConsentBitSet(vendorLegitimateInterestString, 755);
            boolean purposesGranted = checkPurposesGranted(java.util.Collections.singletonList(1), purposeConsentString, vendorConsent);
            boolean vendorPurposeGranted = checkVendorPurposeConsent(java.util.Arrays.asList(2, 7, 9, 10), purposeConsentString, purposeLegitimateInterestString, vendorConsent, vendorLegitimateInterest);
            return purposesGranted && vendorPurposeGranted;

        } catch (Exception e) {
            return null;
        }
    }

}
