package com.brivono.fs.trframework;

/**
 * Defines the options for how to handle update deployments
 */
public enum UpdateMode
{
    /** Updates are deployed manually */
    Manual,
    /** Updates are deployed automatically */
    Automatic
}
