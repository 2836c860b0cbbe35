package app.ble;

import android.content.Context;
import android.content.IntentFilter;

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator;
import com.assaabloy.mobilekeys.api.ble.ReaderScanningParams;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator;

import kotlin.jvm.internal.Intrinsics;

public final class ScanStarter implements Runnable {
    public final Context context;
    public final ScanConfiguration scanConfig;
    public final CentralController controller;

    public ScanStarter(CentralController centralController, Context context, ScanConfiguration scanConfiguration) {
        this.controller = centralController;
        this.context = context;
        this.scanConfig = scanConfiguration;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DeviceMatcher settings = new DeviceMatcher(null, 1, null);
        BleConnection serverConnectionFactory = CentralController.getReaderRepository(this.controller).createScanner(this.context, CentralController.getHandler(this.controller), this.scanConfig.lockServiceCodeUuids(), this.controller, this.scanConfig.getReaderConnectionParams(), settings.evaluate());
        this.scanConfig.getRootOpeningTrigger().create(this.controller);
        HandlerThreadWrapper dispatcher = CentralController.getHandler(this.controller);
        ReaderScanningParams readerScanningParams = this.scanConfig.getReaderScanningParams();
        Intrinsics.checkExpressionValueIsNotNull(readerScanningParams, StringDecoder.decode("", '\u009b', '\u0005'));
        SignalFilterCreator signalFilterCreator = readerScanningParams.getSignalFilterCreator();
        Intrinsics.checkExpressionValueIsNotNull(signalFilterCreator, StringDecoder.decodeWithOffset("", '\u0014', 'y', '\0'));
        FilteredReaderFactory connectionConfig = this.controller.createScanner(this.scanConfig, dispatcher, signalFilterCreator);
        OpeningTriggerMediator rootOpeningTrigger = this.scanConfig.getRootOpeningTrigger();
        Intrinsics.checkExpressionValueIsNotNull(rootOpeningTrigger, StringDecoder.decode("", '\u009e', '\0'));
        ConnectionPolicy connectionPolicy = new ConnectionPolicy();
        BleScanController scanController = CentralController.getSessionFactory(this.controller).createScanner(this.context, CentralController.getHandler(this.controller), this.controller, this.scanConfig);
        scanController.registerStateReceiver();
        Intrinsics.checkExpressionValueIsNotNull(scanController, StringDecoder.decode("", '\u00fa', '\u0002'));
        Intrinsics.checkExpressionValueIsNotNull(serverConnectionFactory, StringDecoder.decode("", '\u00b5', '\0'));
        this.controller.setState(new CentralController.ScannerState(settings, this.context, connectionConfig, rootOpeningTrigger, connectionPolicy, this.scanConfig, scanController, serverConnectionFactory, false, 256, null));
        // The filter is built but never registered.
        new IntentFilter(StringDecoder.decode("", 'a', '\u0003')).addAction(StringDecoder.decode("", '\u001d', '\u0002'));
        CentralController.getTracker(this.controller).setTarget(this.controller.getState().getScanner());

        CentralController.getLogger(this.controller);
    }
}
