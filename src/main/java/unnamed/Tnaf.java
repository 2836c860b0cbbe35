/*
 * Reaches BouncyCastle's package-private Koblitz-curve helpers through reflection, loading their
 * classes when this class initializes. Each public method turns its arguments into the expected
 * boxed or reflective types, invokes the helper by name and exact signature, and converts results
 * back. ZTauElement values are copied field by field between the local type and BouncyCastle's
 * with fromBc and toBc. Any reflective failure surfaces as IllegalStateException.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.math.BigInteger;

import org.bouncycastle.math.ec.ECPoint;

/**
 * The tau-adic NAF arithmetic of Koblitz curves that WTauNafMultiplier needs. BouncyCastle keeps it
 * in package-private classes (org.bouncycastle.math.ec.Tnaf, ZTauElement), so each call hands on to
 * them by reflection.
 */
public final class Tnaf {
    /**
     * These must stay above the SPOWERS fields, because static initializers run in order and
     * field() needs BC already loaded.
     */
    static final Class<?> BC = load("org.bouncycastle.math.ec.Tnaf");
    static final Class<?> BC_Z = load("org.bouncycastle.math.ec.ZTauElement");
    static final Class<?> BC_DECIMAL = load("org.bouncycastle.math.ec.SimpleBigDecimal");

    /** The odd powers alpha_u for width 4, for curve parameter a = 0 and a = 1. */
    public static final ZTauElement[] SPOWERS_0 = fromBc((Object[]) field("alpha0"));
    public static final ZTauElement[] SPOWERS_1 = fromBc((Object[]) field("alpha1"));

    public static byte getMu(byte a) {
        return (Byte) call("getMu", new Class<?>[]{int.class}, (int) a);
    }

    /** Partial reduction of k modulo (tau^m - 1)/(tau - 1), with c bits of precision. */
    public static ZTauElement getRho(BigInteger k, int m, byte a, BigInteger h, byte mu, byte c) {
        BigInteger[] s = (BigInteger[]) call("getSi", new Class<?>[]{int.class, int.class, BigInteger.class}, m, (int) a, h);
        // mu picks the sign: mu 1 gives d0 = s0 + s1, any other value gives s0 - s1.
        BigInteger d0 = mu == 1 ? s[0].add(s[1]) : s[0].subtract(s[1]);
        // Index 1 of the Lucas pair is kept as vm, the divisor used in both approximations below.
        BigInteger vm = ((BigInteger[]) call("getLucas", new Class<?>[]{byte.class, int.class, boolean.class}, mu, m, true))[1];
        Class<?>[] div = {BigInteger.class, BigInteger.class, BigInteger.class, byte.class, int.class, int.class};
        Object lambda0 = call("approximateDivisionByN", div, k, s[0], vm, a, m, (int) c);
        Object lambda1 = call("approximateDivisionByN", div, k, s[1], vm, a, m, (int) c);
        // The two approximate quotients are rounded together into the element q.
        ZTauElement q = fromBc(call("round", new Class<?>[]{BC_DECIMAL, BC_DECIMAL, byte.class}, lambda0, lambda1, mu));
        // The remainder is k minus q times the reduction element: r0 = k - d0*q.u - 2*s1*q.v and
        // r1 = s1*q.u - s0*q.v.
        BigInteger r0 = k.subtract(d0.multiply(q.u)).subtract(s[1].multiply(q.v).shiftLeft(1));
        BigInteger r1 = s[1].multiply(q.u).subtract(s[0].multiply(q.v));
        return new ZTauElement(r0, r1);
    }

    /** p multiplied by the odd powers alpha_u, index u >>> 1. */
    public static ECPoint.AbstractF2m[] getPrecomputedPowers(ECPoint.AbstractF2m p, byte a) {
        return (ECPoint.AbstractF2m[]) call("getPreComp", new Class<?>[]{ECPoint.AbstractF2m.class, byte.class}, p, a);
    }

    public static BigInteger getTw(byte mu, int w) {
        return (BigInteger) call("getTw", new Class<?>[]{byte.class, int.class}, mu, w);
    }

    /** The width-w tau-adic NAF digits of lambda, least significant first; pow2w is 2^width. */
    public static byte[] getRepresentation(byte mu, ZTauElement lambda, byte width, BigInteger pow2w, BigInteger tw, ZTauElement[] alpha) {
        // The array is built with BouncyCastle's element type so that bcAlpha.getClass() matches
        // the helper's array parameter in the lookup.
        Object bcAlpha = Array.newInstance(BC_Z, alpha.length);
        for (int i = 0; i < alpha.length; i++) {
            Array.set(bcAlpha, i, toBc(alpha[i]));
        }
        // tw is passed on narrowed to an int, so its value must fit in one.
        return (byte[]) call("tauAdicWNaf", new Class<?>[]{byte.class, BC_Z, int.class, int.class, bcAlpha.getClass()},
                mu, toBc(lambda), (int) width, tw.intValue(), bcAlpha);
    }

    static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the member itself so a lookup and its use can be chained.
     */
    static <T extends AccessibleObject> T open(T member) {
        member.setAccessible(true);
        return member;
    }

    static Object field(String name) {
        try {
            return open(BC.getField(name)).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object call(String name, Class<?>[] types, Object... args) {
        try {
            // The lookup uses exact parameter types, which is why getMu widens a to int and getRho
            // passes c as int.
            return open(BC.getDeclaredMethod(name, types)).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static ZTauElement fromBc(Object z) {
        try {
            // Reads the public u and v fields; a null element maps to null.
            return z == null ? null : new ZTauElement((BigInteger) open(BC_Z.getField("u")).get(z), (BigInteger) open(BC_Z.getField("v")).get(z));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static ZTauElement[] fromBc(Object[] zs) {
        // Null entries stay null in the copy.
        ZTauElement[] out = new ZTauElement[zs.length];
        for (int i = 0; i < zs.length; i++) {
            out[i] = fromBc(zs[i]);
        }
        return out;
    }

    static Object toBc(ZTauElement z) {
        try {
            if (z == null) {
                return null;
            }
            return open(BC_Z.getDeclaredConstructor(BigInteger.class, BigInteger.class)).newInstance(z.u, z.v);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
