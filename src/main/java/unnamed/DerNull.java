/*
 * Encodes ASN.1 NULL as a primitive value with tag 5 and empty contents, through one shared
 * instance.
 */
package unnamed;

import java.io.IOException;

public class DerNull extends Asn1Object {
    public static final byte[] EMPTY_CONTENTS = new byte[0];

    public static final DerNull INSTANCE = new DerNull();

    @Override
    public void encode(Asn1OutputStream asn1OutputStream) throws IOException {
        asn1OutputStream.writeSimpleObject(5, EMPTY_CONTENTS);
    }

    @Override
    public int encodedLength()
    {
        // One tag byte plus one zero length byte.
        return 2;
    }

    @Override
    public boolean isConstructed()
    {
        return false;
    }

}
