package app.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

import kotlin.jvm.internal.Intrinsics;

public final class OpenReaderTask implements Runnable {
    public final CentralController owner;
    public final Reader reader;
    public final OpeningType openingType;

    public OpenReaderTask(CentralController owner, Reader reader, OpeningType openingType) {
        this.owner = owner;
        this.reader = reader;
        this.openingType = openingType;
    }

    @Override
    public final void run() {
        CentralController controller = this.owner;
        OpeningTriggerAction action = OpeningTriggerAction.openReader(this.reader, this.openingType);
        Intrinsics.checkExpressionValueIsNotNull(action, StringDecoder.decodePair("", 'd', '\u0002'));
        CentralController.connectToReader(
controller, action);
    }
}
