/*
 * Enumerates three trace settings, Off, First and All, with no behavior of their own.
 */
package com.brivono.fs.trframework;

public enum TraceMode {
    Off,
    First,
    All
}
