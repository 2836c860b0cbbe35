/*
 * Passes each command straight to its applet's process method and returns the response unchanged,
 * logging both in hex only while debug is on.
 */
package app.ble;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A session with one installed applet: command APDUs in, response APDUs out. */
public final class CardSession {
    private static final Logger LOG = LoggerFactory.getLogger(CardSession.class);
    private final Applet applet;

    public CardSession(Applet applet) {
        this.applet = applet;
    }

    public byte[] transmit(byte[] command) {
        byte[] response = applet.process(command);
        // The check skips hex-encoding every exchange when debug is off.
        if (RuntimeOptions.isDebug()) {
            LOG.debug("{} -> {}", HexUtils.toHex(command), HexUtils.toHex(response));
        }
        return response;
    }
}
