package unnamed;

import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/** Curves known under an X9.62 identifier as well: secp192r1 = prime192v1, secp256r1 = prime256v1. */
public final class CurveOidAliases {
    public static final ObjectIdentifier firstAlias = new ObjectIdentifier(X9ObjectIdentifiers.prime192v1.getId());
    public static final ObjectIdentifier secondAlias = new ObjectIdentifier(X9ObjectIdentifiers.prime256v1.getId());
}
