package app.ble;

import com.assaabloy.seos.access.apdu.StatusWord;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import unnamed.st;

public final class StatusWordCallback extends st implements Function1<StatusWord, Unit> {
    public final SeosReaderSession session;

    public StatusWordCallback(SeosReaderSession session) {
        super(1);
        this.session = session;
    }

    // Posts the event mapped from the status word, if any; returns null when there is none.
    @Override
    public final Unit invoke(StatusWord statusWord) {
        Intrinsics.checkParameterIsNotNull(statusWord, SharedConstants.decodeTextWithKey("", 'Z', '3', '\u0002'));
        Object event = SeosReaderSession.getHost(this.session).failedEvent(statusWord);
        if (event != null) {
            SeosReaderSession.getHost(this.session).getEventDispatcher().post(event);
            return Unit.INSTANCE;
        }
        return null;

    }
}
