package unnamed;

import java.io.IOException;

/** An ASN.1 value with its own encoding: encode writes tag, length and content. */
public interface Asn1Primitive extends Item {
    void encode(Asn1OutputStream out) throws IOException;

    /** The number of bytes encode writes. */
    int encodedLength() throws IOException;

    boolean isConstructed();

    /** The same value in its DER form. */
    Asn1Primitive toDERObject();
}
