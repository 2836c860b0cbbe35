/*
 * Builds an ASN.1 field description as a sequence of an algorithm identifier and its parameters.
 * The prime-field form carries one integer. The characteristic-two form carries a sequence of the
 * degree, a basis identifier, and either one exponent (trinomial) or three (pentanomial).
 */
package unnamed;

import java.math.BigInteger;

public class DomainParameters
    extends Asn1Object
    implements FieldIdentifiers
{
    public ObjectIdentifier algorithmId;
    public Asn1Primitive parameterSequence;

    public DomainParameters(
        int l,
        int order)
    {
        this(l, order, 0, 0);
    }

    /**
     * j of zero requires m of zero and selects the trinomial basis with order as its exponent.
     * Otherwise order < j < m must hold, so (163, 3, 6, 7) gives SEQUENCE{163, PENTANOMIAL_BASIS,
     * SEQUENCE{3, 6, 7}}.
     */
    public DomainParameters(
        int l,
        int order,
        int j,
        int m)
    {
        algorithmId = CHARACTERISTIC_TWO_FIELD;

        ItemList v = new ItemList();

        v.add(new Asn1Integer(l));

        if (j == 0)
        {
            if (m != 0)
            {
                throw new IllegalArgumentException("inconsistent k values");
            }
            v.add(TRINOMIAL_BASIS);
            v.add(new Asn1Integer(order));
        }
        else
        {
            if (j <= order || m <= j)
            {
                throw new IllegalArgumentException("inconsistent k values");
            }
            v.add(PENTANOMIAL_BASIS);
            ItemList subV = new ItemList();
            subV.add(new Asn1Integer(order));
            subV.add(new Asn1Integer(j));
            subV.add(new Asn1Integer(m));
            v.add(new Asn1Sequence(subV));
        }
        parameterSequence = new Asn1Sequence(v);
    }

    public DomainParameters(
        BigInteger order)
    {
        algorithmId = PRIME_FIELD;

        parameterSequence = new Asn1Integer(order);
    }

    /**
     * Builds a new sequence on each call from the two fields set by the constructor.
     */
    @Override
    public Asn1Primitive toASN1Primitive()
    {
        ItemList v = new ItemList();

        v.add(algorithmId);
        v.add(parameterSequence);

        return new Asn1Sequence(v);
    }
}
