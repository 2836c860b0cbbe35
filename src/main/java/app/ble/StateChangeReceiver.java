package app.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import kotlin.jvm.internal.Intrinsics;

public final class StateChangeReceiver extends BroadcastReceiver {

    private final Context context;
    private final StateListener listener;
    private boolean registered;

    public interface StateListener {
        void onEnabled();
        void onDisabled();
    }

    public StateChangeReceiver(Context context, StateListener listener) {
        super();
        Intrinsics.checkParameterIsNotNull(context, StringDecoder.decode("", '\t', '\u0001'));
        Intrinsics.checkParameterIsNotNull(listener, StringDecoder.decodeKeyed("", 'w', '\u00fe', '\u0002'));
        this.context = context;
        this.listener = listener;
    }

    private final IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decodeKeyed("", '!', 'Q', '\u0001'));
        return filter;
    }

    public final void unregister() {
        if (registered) {
            try {
                context.unregisterReceiver(this);
                registered = false;
            } catch (IllegalArgumentException ignored) {}
        }
    }

    public final void register() {
        if (!registered) {
            try {
                context.registerReceiver(this, createFilter());
                registered = true;
            } catch (IllegalArgumentException ignored) {}
        }
    }

    @Override
    public final void onReceive(Context context, Intent msg) {
        Intrinsics.checkParameterIsNotNull(msg, StringDecoder.decode("", 'E', '\u0002'));
        if (Intrinsics.areEqual(msg.getAction(), StringDecoder.decode("", '\u00ca', '\u0002'))) {
            int state = msg.getIntExtra(StringDecoder.decode("", '\u001d', '\u0005'), 1);
            switch (state) {
                case 1:
                    listener.onDisabled();
                    break;
                case 3:
                    listener.onEnabled();
                    break;
            }
        }
    }
}
