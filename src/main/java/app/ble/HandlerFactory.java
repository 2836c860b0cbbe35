package app.ble;

import android.os.Handler;

import unnamed.Function0;
import unnamed.Lambda;

public final class HandlerFactory extends Lambda implements Function0<Handler> {

    public static final HandlerFactory instance = new HandlerFactory();

    public HandlerFactory() {
        super(0);
    }

    @Override
    public final Handler invoke() {
        return new Handler();
    }

}
