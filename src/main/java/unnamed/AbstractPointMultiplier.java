/*
 * Multiplies an elliptic-curve point by a signed scalar. A zero scalar or the point at infinity
 * gives the curve's infinity. Otherwise subclasses multiply by |k| in multiplyPositive, the result
 * is negated for negative k, and it goes through PointChecks.checkResult.
 */
package unnamed;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECMultiplier;
import org.bouncycastle.math.ec.ECPoint;

public abstract class AbstractPointMultiplier implements ECMultiplier {
    public AbstractPointMultiplier() {
    }

    @Override
    public ECPoint multiply(ECPoint p, BigInteger k) {
        int sign = k.signum();
        if (sign != 0 && !p.isInfinity()) {
            ECPoint positive = multiplyPositive(p, k.abs());
            ECPoint result = sign > 0 ? positive : positive.negate();
            return PointChecks.checkResult(result);
        }

        return p.getCurve().getInfinity();
    }

    public abstract ECPoint multiplyPositive(ECPoint p, BigInteger k);
}
