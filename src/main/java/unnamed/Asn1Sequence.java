/*
 * Encodes a SEQUENCE as the tag byte 0x30, then the content length, then each item in DER form in
 * list order.
 */
package unnamed;

import java.io.IOException;

/** ASN.1 SEQUENCE of the items of a list, in their order. */
public class Asn1Sequence extends Asn1Object {
    public final ItemList items;

    public Asn1Sequence(ItemList items) {
        this.items = items;
    }

    /**
     * The sum of each item's DER encoded length, so it matches what encode writes through the DER
     * stream.
     */
    public final int getContentLength() throws IOException {
        int length = 0;
        for (int i = 0; i < items.size(); i++) {
            length += items.get(i).toASN1Primitive().toDERObject().encodedLength();
        }
        return length;
    }

    @Override
    public void encode(Asn1OutputStream out) throws IOException {
        Asn1OutputStream derOut = out.derStream();
        out.writeByte(0x30);
        out.writeLength(getContentLength());
        for (int i = 0; i < items.size(); i++) {
            derOut.writeEncodable(items.get(i));
        }
    }

    @Override
    public int encodedLength() throws IOException {
        int length = getContentLength();
        // The 1 counts the tag byte that encode writes; StreamUtil adds the size of the length
        // field.
        return StreamUtil.calculateBodyLength(length) + 1 + length;
    }

    @Override
    public boolean isConstructed() {
        return true;
    }
}
