/*
 * Holds the elements of an ASN.1 SET in a list and, when asked, sorts them by their DER bytes
 * compared as unsigned numbers; subclasses supply the rest.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/** ASN.1 SET; sorted on request by the DER encodings of its elements, as DER wants. */
public abstract class Asn1Set extends Asn1Object {
    public final List<Item> elements = new ArrayList<>();

    public Asn1Set() {
    }

    public Asn1Set(ItemList items, boolean doSort) {
        for (int i = 0; i < items.size(); i++) {
            elements.add(items.get(i));
        }
        if (doSort) {
            // Each comparison re-encodes both elements, so sorting encodes every element many
            // times over.
            elements.sort((a, b) -> compareUnsigned(derEncoding(a), derEncoding(b)));
        }
    }

    public Enumeration getObjects() {
        return Collections.enumeration(elements);
    }

    @Override
    public boolean isConstructed() {
        return true;
    }

    static byte[] derEncoding(Item item) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            new Asn1OutputStream(bytes).derStream().writeEncodable(item);
        } catch (IOException e) {
            // A comparator cannot throw a checked exception, so an encoding failure is rethrown
            // unchecked and aborts the sort.
            throw new IllegalArgumentException(e);
        }
        return bytes.toByteArray();
    }

    static int compareUnsigned(byte[] a, byte[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            if (a[i] != b[i]) {
                // Masking with 0xff compares bytes as 0 to 255, so 0x80 sorts after 0x01, whereas
                // signed bytes would put it first.
                return (a[i] & 0xff) - (b[i] & 0xff);
            }
        }
        // When all common bytes are equal, the shorter encoding sorts first.
        return a.length - b.length;
    }
}
