package app.ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.EventReceiver;

import kotlin.jvm.internal.Intrinsics;

public class EventReceiverImpl<ListenerType> implements EventReceiver {
    private final EventDispatcher dispatcher;
    private final Class<?> listenerClass;
    private ListenerType listener;
    private final EventCallback<ListenerType> callback;

    public interface EventCallback<T> {
        void eventReceived(T listener, Object event);
    }

    public EventReceiverImpl(Context context, Class<?> listenerClass, EventCallback<ListenerType> callback) {
        Intrinsics.checkParameterIsNotNull(context, SharedConstants.decodeText("", 'y', '\u0003'));
        String text = SharedConstants.decodeText("", '\u00f0', '\0');
        Intrinsics.checkParameterIsNotNull(listenerClass, text);
        text = SharedConstants.decodeTextWithKey("", 'o', 'G', '\u0003');
        Intrinsics.checkParameterIsNotNull(callback, text);
        this.listenerClass = listenerClass;
        this.callback = callback;
        EventDispatcher eventDispatcher = EventDispatcher.getInstance(context.getApplicationContext());
        Intrinsics.checkExpressionValueIsNotNull(eventDispatcher, SharedConstants.decodeText("", 'l', '\u0001'));
        this.dispatcher = eventDispatcher;
    }

    @Override
    public void onEvent(Object event) {
        Intrinsics.checkParameterIsNotNull(event, SharedConstants.decodeText("", 'e', '\u0002'));
        ListenerType listener = this.listener;
        if (listener != null) {
            this.callback.eventReceived(listener, event);
        }

    }

    public void registerReceiver(ListenerType listener) {
        this.listener = listener;
        this.dispatcher.register(this, this.listenerClass);
    }

    public void unregisterReceiver() {
        this.listener = null;
        this.dispatcher.unregister(this, this.listenerClass);
    }

}
