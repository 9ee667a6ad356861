/*
 * Stand-in for Google's User Messaging Platform, which no registry here serves. No consent server
 * is reachable, so a run sets the answer on the ConsentInformation that getConsentInformation
 * hands out.
 */
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        ConsentInformation information = getConsentInformation(context);
        // Both listeners run before this returns, and the outcome comes only from formLoadError,
        // not from a server as in UMP.
        if (information.formLoadError != null) {
            onFailure.onConsentFormLoadFailure(information.formLoadError);
        } else {
            onSuccess.onConsentFormLoadSuccess(new ConsentForm(information));
        }
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
