package unnamed;

import java.math.BigInteger;

public class WTauNafMultiplier extends AbstractPointMultiplier {
    private static final byte POW_U_LAMBDAI = (byte) 10;

    @Override
    public TreeNode multiplyPositive(TreeNode p, BigInteger k) {
        if (!(p instanceof TreeNode.AbstractF2m)) {
            throw new IllegalArgumentException("Only ECPoint.AbstractF2m can be used in WTauNafMultiplier");
        }

        TreeNode.AbstractF2m q = (TreeNode.AbstractF2m) p;
        Curve.F2mCurve curve = (Curve.F2mCurve) q.getCurve();

        int m = curve.getM();
        byte a = curve.getA().toBigInteger()
                .byteValue();
        byte mu = Tnaf.getMu(a);

        ZTauElement rho = Tnaf.getRho(k, m, a, curve.getH(), mu, POW_U_LAMBDAI);

        NodeContract pre = curve.getPreCompute(q, "bc_wtnaf");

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
    public static TreeNode.AbstractF2m wTauNafMultiply(TreeNode.AbstractF2m p, byte[] u, NodeContract lookup) {
        Curve curve = (Curve.F2mCurve) p.getCurve();
        byte a = curve.getA().toBigInteger()
                .byteValue();

        TreeNode.AbstractF2m[] pu;
        if ((lookup == null) || !(lookup instanceof WTauNafPrecomputation)) {
            pu = Tnaf.getPrecomputedPowers(p, a);

            WTauNafPrecomputation pre = new WTauNafPrecomputation();
            pre.setPreComp(pu);
            curve.setPreCompute(p, "bc_wtnaf", pre);
        } else {
            pu = ((WTauNafPrecomputation) lookup).getPreComp();
        }
        TreeNode.AbstractF2m[] puNeg = new TreeNode.AbstractF2m[pu.length];
        for (int i = 0; i < pu.length; i++) {
            puNeg[i] = (TreeNode.AbstractF2m) pu[i].normalize();
        }

        TreeNode.AbstractF2m q = (TreeNode.AbstractF2m) p.getCurve().getInfinity();
        int tauCount = 0;
        for (int i = u.length - 1; i >= 0; i--) {
            tauCount++;
            if (u[i] != 0) {
                q = (TreeNode.AbstractF2m) q.tauPow(tauCount);
                tauCount = 0;
                TreeNode.AbstractF2m element = u[i] > 0 ? pu[u[i] >>> 1] : puNeg[(-u[i]) >>> 1];
                q = (TreeNode.AbstractF2m) q.add(element);
            }
        }
        if (tauCount > 0) {
            q = (TreeNode.AbstractF2m) q.tauPow(tauCount);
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
    public final TreeNode.AbstractF2m multiplyWithTables(TreeNode.AbstractF2m p, ZTauElement rho, NodeContract lookup, byte a, byte mu) {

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
