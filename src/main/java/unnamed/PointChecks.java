package unnamed;

import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;

/** Checks a multiplication result before it is handed out. */
public final class PointChecks {
    /** Returns the point, or throws IllegalStateException when it is not on its curve. */
    public static ECPoint checkResult(ECPoint p) {
        return ECAlgorithms.validatePoint(p);
    }
}
