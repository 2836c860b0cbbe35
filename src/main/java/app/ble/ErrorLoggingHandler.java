package app.ble;

import unnamed.LambdaBase;
import unnamed.NullChecks;
import unnamed.SingleArgFunction;
import unnamed.UnitValue;

public final class ErrorLoggingHandler extends LambdaBase implements SingleArgFunction {
    public static final ErrorLoggingHandler INSTANCE = new ErrorLoggingHandler();

    public ErrorLoggingHandler() {
        super(1);
    }

    public final void onError(Throwable it) {
        NullChecks.checkParameterNotNull(it, StringDecoder.decode("", '\b', '\u0004'));
        LoggerHolder.getLogger();
    }

    @Override
    public final Object invoke(Object obj) {
        onError((Throwable) obj);
        return UnitValue.INSTANCE;
    }
}
