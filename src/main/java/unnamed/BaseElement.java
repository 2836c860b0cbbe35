package unnamed;

import java.math.BigInteger;

/** A finite field: its value (characteristic) and order (dimension). */
public interface BaseElement {
    int order();

    BigInteger getValue();
}
