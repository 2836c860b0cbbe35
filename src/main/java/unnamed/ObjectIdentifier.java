package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/** ASN.1 OBJECT IDENTIFIER given in dotted form, e.g. "1.3.132.0". */
public class ObjectIdentifier extends BcEncoded {
    public final String id;

    public ObjectIdentifier(String id) {
        super(new ASN1ObjectIdentifier(id));
        this.id = id;
    }

    /** This identifier with the arcs of branchId appended. */
    public ObjectIdentifier branch(String branchId) {
        return new ObjectIdentifier(id + "." + branchId);
    }

    @Override
    public String toString() {
        return id;
    }
}
