/* Stand-in for the proprietary Seos access library (com.assaabloy.seos.access, not served): called members only. */
package com.assaabloy.seos.access.commands;

/** Data objects of a Seos ADF, by tag. */
public enum SeosObjects {
    OTP_VALUE(0xDF26), OTP_COUNTER_VALUE(0xDF27);

    private final int tag;

    SeosObjects(int tag) {
        this.tag = tag;
    }

    public int tag() {
        return tag;
    }
}
