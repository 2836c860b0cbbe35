package unnamed;

import java.io.OutputStream;

/** Stream for DER encodings: definite lengths, sorted sets. */
public class DerOutputStream extends Asn1OutputStream {
    public DerOutputStream(OutputStream out) {
        super(out);
    }
}
