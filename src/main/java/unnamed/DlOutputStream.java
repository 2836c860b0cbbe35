package unnamed;

import java.io.OutputStream;

/** Stream for definite-length encodings. */
public class DlOutputStream extends Asn1OutputStream {
    public DlOutputStream(OutputStream out) {
        super(out);
    }
}
