/*
 * Encodes an ASN.1 SET in DER form. The tag byte 0x31 comes first, then the content length, then
 * each element. The content length is the sum of the elements' DER encoded lengths, computed on
 * first use and cached.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public class DerSet extends Asn1Set {
    /**
     * A value of -1 means not yet computed. Once set, it is never recomputed, so the elements are
     * assumed not to change after the first length query.
     */
    public int contentLength = -1;

    public DerSet() {
    }

    public DerSet(ItemList encodableVector, boolean doSort) {
        super(encodableVector, doSort);
    }

    @Override
    public void encode(Asn1OutputStream asn1OutputStream) throws IOException {
        Asn1OutputStream derOut = asn1OutputStream.derStream();
        int length = getContentLength();
        // 49 is 0x31, the constructed SET tag.
        asn1OutputStream.writeByte(49);
        asn1OutputStream.writeLength(length);
        Enumeration objects = getObjects();
        while (objects.hasMoreElements()) {
            // Elements go through the DER stream, so the bytes written match the DER lengths
            // summed in getContentLength.
            derOut.writeEncodable((Item) objects.nextElement());
        }
    }

    @Override
    public int encodedLength() throws IOException {
        int length = getContentLength();
        // Adds one tag byte, the bytes of the length field and the content. For example, if
        // calculateBodyLength gives 1 for a content length of 10, the total is 12.
        return (StreamUtil.calculateBodyLength(length) + 1) + length;
    }

    public final int getContentLength() throws IOException {
        if (this.contentLength < 0) {
            int length = 0;
            Enumeration objects = getObjects();
            while (objects.hasMoreElements()) {
                length += ((Item) objects.nextElement()).toASN1Primitive().toDERObject().encodedLength();
            }
            this.contentLength = length;
        }
        return this.contentLength;
    }
}
