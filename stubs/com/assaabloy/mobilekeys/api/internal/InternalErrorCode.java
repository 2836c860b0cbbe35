/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.*, not served): called members only. */
package com.assaabloy.mobilekeys.api.internal;

public enum InternalErrorCode {
    INTERNAL_ERROR, SDK_BUSY, DATA_STORAGE_ENCRYPTION_FAILED, DATA_STORAGE_DECRYPTION_FAILED
}
