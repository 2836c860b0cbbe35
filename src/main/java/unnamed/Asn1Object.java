package unnamed;

import java.io.IOException;

/**
 * Base of the ASN.1 values. A value is its own primitive unless it overrides toASN1Primitive; the
 * encoding methods hand on to that primitive, so a subclass overrides either them or toASN1Primitive.
 */
public abstract class Asn1Object implements Asn1Primitive {
    @Override
    public Asn1Primitive toASN1Primitive() {
        return this;
    }

    @Override
    public Asn1Primitive toDERObject() {
        return this;
    }

    @Override
    public void encode(Asn1OutputStream out) throws IOException {
        toASN1Primitive().encode(out);
    }

    @Override
    public int encodedLength() throws IOException {
        return toASN1Primitive().encodedLength();
    }

    @Override
    public boolean isConstructed() {
        return toASN1Primitive().isConstructed();
    }
}
