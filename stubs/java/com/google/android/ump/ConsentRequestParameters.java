/*
 * Stand-in for Google's User Messaging Platform (see UserMessagingPlatform): the request settings.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    /**
     * Public UMP exposes this through isTagForUnderAgeOfConsent(), not a public field.
     */
    public final boolean tagForUnderAgeOfConsent;

    ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    public static class Builder {
        private boolean tagForUnderAgeOfConsent;

        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            this.tagForUnderAgeOfConsent = tag;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(tagForUnderAgeOfConsent);
        }
    }
}
