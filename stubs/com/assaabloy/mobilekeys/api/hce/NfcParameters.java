/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.hce;

public interface NfcParameters {
    interface AttemptNfcPredicate {
        boolean attemptNfc();
    }

    int numberOfNfcTransactionsNeeded();

    long transactionBackOff();

    AttemptNfcPredicate attemptNfcPredicate();

    boolean attemptNfcWithScreenOff();
}
