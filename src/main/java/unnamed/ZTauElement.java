package unnamed;

import java.math.BigInteger;

/** An element u + v*tau of the ring Z[tau] used by the tau-adic expansions of Koblitz curves. */
public final class ZTauElement {
    public final BigInteger u;
    public final BigInteger v;

    public ZTauElement(BigInteger u, BigInteger v) {
        this.u = u;
        this.v = v;
    }
}
