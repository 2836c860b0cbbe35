package app.ble;

import com.assaabloy.seos.access.apdu.StatusWord;

import unnamed.go0;
import kotlin.jvm.internal.Intrinsics;
import unnamed.kn;
import unnamed.st;

public final class StatusWordCallback extends st implements kn<StatusWord, go0> {
    public final SeosReaderSession session;

    public StatusWordCallback(SeosReaderSession session) {
        super(1);
        this.session = session;
    }

    // Posts the event mapped from the status word, if any; returns null when there is none.
    @Override
    public final go0 invoke(StatusWord statusWord) {
        Intrinsics.checkParameterIsNotNull(statusWord, SharedConstants.decodeTextWithKey("", 'Z', '3', '\u0002'));
        Object event = SeosReaderSession.getHost(this.session).failedEvent(statusWord);
        if (event != null) {
            SeosReaderSession.getHost(this.session).getEventDispatcher().post(event);
            return go0.a;
        }
        return null;

    }
}
