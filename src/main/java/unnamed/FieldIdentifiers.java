/*
 * Wraps the BouncyCastle X9.62 field-type and basis identifiers as ObjectIdentifier constants
 * built from their dotted strings. As interface fields they are implicitly public, static and
 * final.
 */
package unnamed;

import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/** The X9.62 identifiers of the field types and the characteristic-two bases. */
public interface FieldIdentifiers {
    ObjectIdentifier PRIME_FIELD = new ObjectIdentifier(X9ObjectIdentifiers.prime_field.getId());
    ObjectIdentifier CHARACTERISTIC_TWO_FIELD = new ObjectIdentifier(X9ObjectIdentifiers.characteristic_two_field.getId());
    ObjectIdentifier TRINOMIAL_BASIS = new ObjectIdentifier(X9ObjectIdentifiers.tpBasis.getId());
    ObjectIdentifier PENTANOMIAL_BASIS = new ObjectIdentifier(X9ObjectIdentifiers.ppBasis.getId());
}
