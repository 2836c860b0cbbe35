/* Stand-in for the proprietary Seos access library (com.assaabloy.seos.access, not served): called members only. */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.ApduCommand;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/** Selection of an ADF (a key's application data file) by its OID. */
public final class Select {
    private final ApduCommand command;

    private Select(ApduCommand command) {
        this.command = command;
    }

    /** SELECT ADF (INS A5) with the DER-encoded OID as data. */
    public static Select extendedSelectAdf(String oid) {
        try {
            return new Select(ApduCommand.of(0x80, 0xA5, 0x04, 0x00, new ASN1ObjectIdentifier(oid).getEncoded()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ApduCommand command() {
        return command;
    }
}
