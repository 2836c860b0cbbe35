package unnamed;

import java.math.BigInteger;

public abstract class AbstractPointMultiplier implements PointMultiplier {
    public AbstractPointMultiplier() {
    }

    @Override
    public TreeNode multiply(TreeNode p, BigInteger k) {
        // A zero scalar or the point at infinity gives infinity. A negative scalar multiplies by
        // |k>| and then negates.
        int sign = k.signum();
        if (sign != 0 && !p.isInfinity()) {
            TreeNode positive = multiplyPositive(p, k.abs());
            TreeNode result = sign > 0 ? positive : positive.negate();
            return PointChecks.checkResult(result);
        }

        return p.getCurve().getInfinity();
    }

    public abstract TreeNode multiplyPositive(TreeNode p, BigInteger k);
}
