/*
 * Encodes a BouncyCastle value to DER once, in the constructor, and writes those cached bytes
 * whenever its encoding is asked for.
 */
package unnamed;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;

/** An ASN.1 value whose DER bytes BouncyCastle makes. */
public abstract class BcEncoded extends Asn1Object {
    public final byte[] encoding;

    public BcEncoded(ASN1Encodable value) {
        try {
            // An IOException from encoding becomes an IllegalArgumentException, so construction
            // fails and no object is left without its encoding.
            this.encoding = value.toASN1Primitive().getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void encode(Asn1OutputStream out) throws IOException {
        out.writeBytes(encoding);
    }

    @Override
    public int encodedLength() {
        return encoding.length;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }
}
