/*
 * Stand-in for Google's User Messaging Platform (see UserMessagingPlatform): the consent state.
 * The public fields are the answer that a run sets.
 */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public int consentStatus = ConsentStatus.UNKNOWN;
    public boolean formAvailable = false;
    /** The status that the user's choice in the form leaves. */
    public int statusAfterForm = ConsentStatus.OBTAINED;
    public FormError updateError = null;
    public FormError formLoadError = null;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // Either listener runs before this call returns and params is ignored, whereas UMP asks
        // its server and answers asynchronously.
        if (updateError != null) {
            onFailure.onConsentInfoUpdateFailure(updateError);
        } else {
            onSuccess.onConsentInfoUpdateSuccess();
        }
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
