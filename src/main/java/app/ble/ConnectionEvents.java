package app.ble;

import com.assaabloy.mobilekeys.api.ReaderConnectionEventType;
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionEvents {
    public static final HceConnectionEvent closedEvent(int closeReason) {
        ReaderConnectionInfoType noInfo = ReaderConnectionInfoType.INFO_NO_INFO;
        return new HceConnectionEvent(new HceReader(), ReaderConnectionEventType.CLOSED, closeReason, noInfo);
    }

    public static final HceConnectionEvent openedEvent() {
        ReaderConnectionInfoType noInfo = ReaderConnectionInfoType.INFO_NO_INFO;
        return new HceConnectionEvent(new HceReader(), ReaderConnectionEventType.OPENED, -1, noInfo);
    }

    public static final HceConnectionEvent infoEvent(ReaderConnectionInfoType info) {
        Intrinsics.checkParameterIsNotNull(info, StringDecoder.decodeFirst("", '\u00ac', '#', '\u0001'));
        return new HceConnectionEvent(new HceReader(), ReaderConnectionEventType.INFO, -1, info);
    }
}
