package app.ble;

/** Where an AID stands in the card runtime. */
public enum AppletState {
    /** Nothing bound to it. */
    NONE,
    /** An applet is bound but did not register (its install failed or has not run). */
    LOADED,
    /** The applet registered and takes sessions. */
    INSTALLED
}
