/*
 * Wraps a BouncyCastle ASN1Integer, made from a long or a BigInteger, by handing it to BcEncoded.
 */
package unnamed;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;

/** ASN.1 INTEGER. */
public class Asn1Integer extends BcEncoded {
    public Asn1Integer(long value) {
        super(new ASN1Integer(value));
    }

    public Asn1Integer(BigInteger value) {
        super(new ASN1Integer(value));
    }
}
