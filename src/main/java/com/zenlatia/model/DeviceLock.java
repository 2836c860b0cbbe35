/*
 * Gson-mapped lock state made of a locked flag and a mode string; the fields are public, so
 * callers can use the accessors or touch them directly.
 */
package com.zenlatia.model;

import com.google.gson.annotations.SerializedName;

public class DeviceLock {
    @SerializedName("locked")
    public boolean locked;

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @SerializedName("mode")
    public String mode;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
