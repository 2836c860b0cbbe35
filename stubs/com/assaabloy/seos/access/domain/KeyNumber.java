/* Stand-in for the proprietary Seos access library (com.assaabloy.seos.access, not served): called members only. */
package com.assaabloy.seos.access.domain;

/** A key slot of a Seos keyset. */
public enum KeyNumber {
    KEY_0
}
