package unnamed;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.PreCompInfo;
import org.bouncycastle.math.ec.WTauNafPreCompInfo;

public class WTauNafMultiplier extends AbstractPointMultiplier {
    private static final byte POW_U_LAMBDAI = (byte) 10;

    @Override
    public ECPoint multiplyPositive(ECPoint p, BigInteger k) {
        if (!(p instanceof ECPoint.AbstractF2m)) {
            throw new IllegalArgumentException("Only ECPoint.AbstractF2m can be used in WTauNafMultiplier");
        }

        ECPoint.AbstractF2m q = (ECPoint.AbstractF2m) p;
        ECCurve.F2m curve = (ECCurve.F2m) q.getCurve();

        int m = curve.getM();
        byte a = curve.getA().toBigInteger()
                .byteValue();
        byte mu = Tnaf.getMu(a);

        ZTauElement rho = Tnaf.getRho(k, m, a, curve.getCofactor(), mu, POW_U_LAMBDAI);

        PreCompInfo pre = curve.getPreCompInfo(q, "bc_wtnaf");

        return multiplyWithTables(q, rho, pre, a, mu);
    }

    /**
     * Multiplies the AbstractF2m <code>p</code> by <code>u</code>, using the
     * window <code>tau</code> NAF method (cf. <code>tau</code> adic NAF method).
     *
     * @param p      The AbstractF2m to multiply.
     * @param u      The <code>tau</code>-adic NAF digits.
     * @param lookup The precomputed powers, if any.
     * @return <code>p</code> multiplied by <code>u</code>.
     */
    public static ECPoint.AbstractF2m wTauNafMultiply(ECPoint.AbstractF2m p, byte[] u, PreCompInfo lookup) {
        ECCurve curve = (ECCurve.F2m) p.getCurve();
        byte a = curve.getA().toBigInteger()
                .byteValue();

        ECPoint.AbstractF2m[] pu;
        if ((lookup == null) || !(lookup instanceof WTauNafPreCompInfo)) {
            pu = Tnaf.getPrecomputedPowers(p, a);

            WTauNafPreCompInfo pre = new WTauNafPreCompInfo();
            pre.setPreComp(pu);
            curve.precompute(p, "bc_wtnaf", existing -> pre);
        } else {
            pu = ((WTauNafPreCompInfo) lookup).getPreComp();
        }
        ECPoint.AbstractF2m[] puNeg = new ECPoint.AbstractF2m[pu.length];
        for (int i = 0; i < pu.length; i++) {
            puNeg[i] = (ECPoint.AbstractF2m) pu[i].negate();
        }

        ECPoint.AbstractF2m q = (ECPoint.AbstractF2m) p.getCurve().getInfinity();
        int tauCount = 0;
        for (int i = u.length - 1; i >= 0; i--) {
            tauCount++;
            if (u[i] != 0) {
                q = (ECPoint.AbstractF2m) q.tauPow(tauCount);
                tauCount = 0;
                ECPoint.AbstractF2m element = u[i] > 0 ? pu[u[i] >>> 1] : puNeg[(-u[i]) >>> 1];
                q = (ECPoint.AbstractF2m) q.add(element);
            }
        }
        if (tauCount > 0) {
            q = (ECPoint.AbstractF2m) q.tauPow(tauCount);
        }
        return q;
    }

    /**
     * Multiplies the AbstractF2m <code>p</code> by <code>rho</code>, using the
     * window <code>tau</code> NAF method (cf. <code>tau</code> adic NAF method).
     *
     * @param p   The AbstractF2m to multiply.
     * @param rho The <code>&#961;</code> of the NAF expansion.
     * @return <code>p</code> multiplied by <code>rho</code>.
     */
    public final ECPoint.AbstractF2m multiplyWithTables(ECPoint.AbstractF2m p, ZTauElement rho, PreCompInfo lookup, byte a, byte mu) {

        ZTauElement[] alpha;
        if (a == 0) {
            alpha = Tnaf.SPOWERS_0;
        } else {
            alpha = Tnaf.SPOWERS_1;
        }

        BigInteger tw = Tnaf.getTw(mu, 4);
        byte[] u = Tnaf.getRepresentation(mu, rho, (byte) 4, BigInteger.valueOf(16L), tw, alpha);

        return wTauNafMultiply(p, u, lookup);
    }
}
