/*
 * Stand-in for Google's User Messaging Platform (see UserMessagingPlatform): showing the form
 * applies the user's choice that the run set, then reports the dismissal.
 */
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {
    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
        // No form is shown here, unlike UMP: the status changes at once and the dismissal is
        // reported before show returns.
        information.consentStatus = information.statusAfterForm;
        onDismissed.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
