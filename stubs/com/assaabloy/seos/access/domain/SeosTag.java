/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.*, not served): called members only. */
package com.assaabloy.seos.access.domain;

/** A Seos data object tag. */
public class SeosTag {
    private final int tag;

    public SeosTag(int tag) {
        this.tag = tag;
    }
}
