package app.ble;

/** An applet's install entry point (JavaCard's static install(bArray, bOffset, bLength)), e.g. SecureChannelApplet::handleCommand. */
public interface AppletInstance {
    void install(byte[] params, short offset, byte length);
}
