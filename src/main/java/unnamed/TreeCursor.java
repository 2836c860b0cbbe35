package unnamed;

import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.PreCompInfo;

/**
 * Holds precomputation data attached to elliptic-curve points: a current point, an array of child
 * points and an index.
 */
public class TreeCursor implements PreCompInfo {
    /**
     * The point fields stay null and the index stays -1 until a setter assigns them.
     */
    public ECPoint current = null;

    public ECPoint[] children = null;

    public int index = -1;

    public ECPoint getCurrent() {
        return current;
    }

    public ECPoint[] getChildren() {
        return children;
    }

    public int getIndex() {
        return index;
    }

    public void setCurrent(ECPoint current) {
        this.current = current;
    }

    public void setChildren(ECPoint[] children) {
        this.children = children;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
