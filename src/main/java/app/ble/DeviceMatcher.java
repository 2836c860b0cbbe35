package app.ble;

import android.os.Build;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function3;
import kotlin.TypeCastException;
import unnamed.st;
import kotlin.collections.SetsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DeviceMatcher {
    private static String fallback;
    public static final Companion Companion;
    private static final String manufacturer;
    private static final String product;
    private static final String model;
    private final Set<Function3<String, String, String, Boolean>> matchers;
    private final Logger logger;

    static {
        fallback = StringDecoder.decode("", '\u00f5', '\u0003');
        Companion = new Companion(null);
        String fb = StringDecoder.decode("", '9', '@', '\u0002');
        fallback = fb;
        String rawManufacturer = Build.MANUFACTURER;
        if (rawManufacturer != null) {
            Intrinsics.checkExpressionValueIsNotNull(rawManufacturer, StringDecoder.decode("", '/', '\u0005'));
            if (rawManufacturer != null) {
                String lowerCase = rawManufacturer.toLowerCase();
                Intrinsics.checkExpressionValueIsNotNull(lowerCase, StringDecoder.decode("", '\u00f0', '\u0005'));
                fb = lowerCase;
            } else {
                throw new TypeCastException(StringDecoder.decode("", 'S', 's', '\u0002'));
            }
        }
        manufacturer = fb;
        String fb2 = fallback;
        String rawProduct = Build.PRODUCT;
        if (rawProduct != null) {
            Intrinsics.checkExpressionValueIsNotNull(rawProduct, StringDecoder.decode("", 'Y', '\u0003'));
            if (rawProduct != null) {
                String lowerCase2 = rawProduct.toLowerCase();
                Intrinsics.checkExpressionValueIsNotNull(lowerCase2, StringDecoder.decode("", '+', '\u00f9', '\u0000'));
                fb2 = lowerCase2;
            } else {
                throw new TypeCastException(StringDecoder.decode("", 'v', '\u0095', '\u0002'));
            }
        }
        product = fb2;
        String fb3 = fallback;
        String rawModel = Build.MODEL;
        if (rawModel != null) {
            Intrinsics.checkExpressionValueIsNotNull(rawModel, StringDecoder.decode("", '\u00b0', '\u0002'));
            if (rawModel != null) {
                String lowerCase3 = rawModel.toLowerCase();
                Intrinsics.checkExpressionValueIsNotNull(lowerCase3, StringDecoder.decode("", '<', '\u0005'));
                fb3 = lowerCase3;
            } else {
                throw new TypeCastException(StringDecoder.decode("", '\u00af', '\u0004'));
            }
        }
        model = fb3;
    }

    public DeviceMatcher() {
        this((Set) null, 1, (DefaultConstructorMarker) null);
    }

    public DeviceMatcher(Set<? extends Function3<? super String, ? super String, ? super String, Boolean>> set) {
        Intrinsics.checkParameterIsNotNull(set, StringDecoder.decode("", 'd', '\u00f7', '\u0001'));
        this.matchers = (Set<Function3<String, String, String, Boolean>>) (Set) set;
        Logger logger2 = LoggerFactory.getLogger(DeviceMatcher.class);
        if (logger2 == null) {
            Intrinsics.throwNpe();
        }
        this.logger = logger2;
    }

    // Bit 0 of the mask selects the default matcher set instead of the given one.
    public DeviceMatcher(Set set, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? (Set) SetsKt.setOf(DefaultMatcher.INSTANCE) : set);
    }

    public final BleConnectionConfig.ConnectionMode evaluate() {
        Set<Function3<String, String, String, Boolean>> set = this.matchers;
        boolean z = false;
        if (!(set instanceof Collection) || !set.isEmpty()) {
            Iterator<Function3<String, String, String, Boolean>> it = set.iterator();
            while (true) {
                if (!it.hasNext()) {
                    z = false;
                    break;
                } else if (((Boolean) it.next().invoke(manufacturer, model, product)).booleanValue()) {
                    z = true;
                    break;
                }
            }
        }
        return z ? BleConnectionConfig.ConnectionMode.MATCHED : BleConnectionConfig.ConnectionMode.UNMATCHED;
    }

    public final Set<Function3<String, String, String, Boolean>> getMatchers() {
        return this.matchers;
    }

    private static final class DefaultMatcher extends st implements Function3 {
        public static final DefaultMatcher INSTANCE = new DefaultMatcher();

        public DefaultMatcher() {
            super(3);
        }

        public final boolean matches(String manu, String model, String product) {
            Intrinsics.checkParameterIsNotNull(manu, StringDecoder.decode("", '\u00a3', '\u0090', '\u0001'));
            Intrinsics.checkParameterIsNotNull(model, StringDecoder.decode("", '\u00eb', '\u0000'));
            Intrinsics.checkParameterIsNotNull(product, StringDecoder.decode("", ' ', '\u0002'));
            return Intrinsics.areEqual(manu, StringDecoder.decode("", '\u00b2', '\u00e5', '\u0001')) && Intrinsics.areEqual(product, StringDecoder.decode("", '\u0088', '\u0002'));
        }

        @Override
        public final Object invoke(Object o, Object o1, Object o2) {
            return matches((String) o, (String) o1, (String) o2);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private static void doNothing() {
        }

        private static void ignore() {
        }

        private static void noOp() {
        }
    }
}
