/* Stand-in for the proprietary Seos access library (com.assaabloy.seos.access, not served): called members only. */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;

/** How a Seos session is opened: the selection and the privacy keyset. */
public final class SessionParameters {
    private final Select selection;
    private final DisabledPrivacyKeyset privacyKeyset;

    private SessionParameters(Select selection, DisabledPrivacyKeyset privacyKeyset) {
        this.selection = selection;
        this.privacyKeyset = privacyKeyset;
    }

    public Select getSelection() {
        return selection;
    }

    public DisabledPrivacyKeyset getPrivacyKeyset() {
        return privacyKeyset;
    }

    public static final class Builder {
        private Select selection;
        private DisabledPrivacyKeyset privacyKeyset;

        public Builder setSelection(Select selection) {
            this.selection = selection;
            return this;
        }

        public Builder setPrivacyKeyset(DisabledPrivacyKeyset privacyKeyset) {
            this.privacyKeyset = privacyKeyset;
            return this;
        }

        public SessionParameters build() {
            return new SessionParameters(selection, privacyKeyset);
        }
    }
}
