package unnamed;

/** Anything that can be written as an ASN.1 primitive. */
public interface Item {
    Asn1Primitive toASN1Primitive();
}
