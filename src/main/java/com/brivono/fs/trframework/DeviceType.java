/*
 * Pairs each part of a device with a numeric code and a display label, and looks a part up by
 * either one.
 */
package com.brivono.fs.trframework;

import unnamed.FormatUtils;

/**
 * Used to designate which part of a TR device a firmware update is intended for.
 */
public enum DeviceType
{
    Hardware(0, "Hardware", "HW"),
    Controller(1, "Main Controller", "CP"),
    Bluetooth(2, "SOC Bluetooth", "ST"),
    Application(3, "SOC Application", "AP")
    ;

    /** Constructor */
    DeviceType(int code, String label, String shortLabel)
    {
        this.code = code;
        this.label = label;
    }

    public int code;
    public int getCode() { return code; }

    public String label;

    public static DeviceType fromCode(int code)
    {
        for (DeviceType v : values())
        {
            if (v.code == code)
                return v;
        }

        return null;
    }

    /**
     * Compares only against the stored long label through FormatUtils.areEqual, so "Main
     * Controller" finds Controller, while the short form "CP", which the constructor does not
     * keep, returns null.
     */
    public static DeviceType fromLabel(String label)
    {
        for (DeviceType v : values())
        {
            if (FormatUtils.areEqual(v.label, label))
                return v;
        }

        return null;
    }
}
