/*
 * Predicate object that returns true for every argument; invoke forwards to accept and returns the
 * boolean boxed, and INSTANCE offers one shared copy.
 */
package app.ble;

import unnamed.LambdaBase;
import unnamed.OneArgFunction;

/**
 * Accepts all entries.
 */
public final class AcceptAllFilter extends LambdaBase implements OneArgFunction {
    public static final AcceptAllFilter INSTANCE = new AcceptAllFilter();

    public AcceptAllFilter() {
        super(1);
    }

    public final boolean accept(Object it) {
        return true;
    }

    @Override
    public final Object invoke(Object value) {
        boolean accepted = this.accept(value);
        return accepted;
    }
}
