package app.ble;

/** An installed applet registering itself under the AID of its install parameters (JavaCard's register). */
public interface CommandDispatcher {
    void dispatch(byte[] aid, short offset, byte length);
}
