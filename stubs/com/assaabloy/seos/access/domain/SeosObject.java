/* Stand-in for the proprietary Seos access library (com.assaabloy.seos.access, not served): called members only. */
package com.assaabloy.seos.access.domain;

/** A Seos data object: tag and value. */
public final class SeosObject {
    private final SeosTag tag;
    private final byte[] value;

    public SeosObject(SeosTag tag, byte[] value) {
        this.tag = tag;
        this.value = value.clone();
    }
}
