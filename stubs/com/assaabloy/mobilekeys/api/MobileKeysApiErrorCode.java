/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api;

public enum MobileKeysApiErrorCode {
    ENDPOINT_NOT_SETUP, INVALID_INVITATION_CODE, INTERNAL_ERROR
}
