/*
 * Pairs a BaseElement with an ElementFactor; the value comes from the first part, and the order is
 * the product of both orders.
 */
package unnamed;

import java.math.BigInteger;

public class ProductElement implements CompositeElement {
    public final BaseElement first;
    public final ElementFactor second;

    public ProductElement(BaseElement first, ElementFactor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public ElementFactor getSecond() {
        return this.second;
    }

    @Override
    public int order() {
        // For example, orders 3 and 4 give 12.
        return this.first.order() * this.second.order();
    }

    @Override
    public BigInteger getValue() {
        return this.first.getValue();
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductElement)) {
            return false;
        }
        ProductElement productCurve = (ProductElement) obj;
        // Equal only when both parts are equal; any other type, including other CompositeElement
        // kinds, is unequal.
        if (!(this.first.equals(productCurve.first) && this.second.equals(productCurve.second))) {
            z = false;
        }
        return z;
    }

    @Override
    public int hashCode() {
        // Mixes the first hash with the second hash after BitMath.rotateLeftBits by 16, so both
        // parts compared in equals feed the hash.
        return this.first.hashCode() ^ BitMath.rotateLeftBits(this.second.hashCode(), 16);
    }
}
