/* Stand-in for the proprietary Seos access library (com.assaabloy.seos.access, not served): called members only. */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;

/** A Seos command: its APDU and how its answer's data is read. */
public interface Command {
    ApduCommand apdu();

    /** The object in the answer data (status word removed). */
    Object parse(byte[] data);
}
