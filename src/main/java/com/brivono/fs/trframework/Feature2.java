package com.brivono.fs.trframework;

/**
 * Framework features
 */
public enum Feature2
{
    // Beacon logging
    BeaconLogging,
    // Geolocation synchronization
    GeolocationSync
}
