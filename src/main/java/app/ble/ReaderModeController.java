package app.ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.util.ScreenOnOffReceiver;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

import ble.PeripheralController;
import kotlin.collections.CollectionsKt;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;

public final class ReaderModeController implements ModeSource.ModeListener, ReaderStateListener, ScreenOnOffReceiver.ScreenOnOffListener {
    private final Context context;
    private final ScanConfiguration scanConfiguration;
    private final HandlerThreadWrapper keyRepository;
    private final MobileKeys mobileKeys;
    private CentralController centralController;
    private PeripheralController peripheralController;
    private ScreenOnOffReceiver screenReceiver;
    private ConnectionHolder connectionHolder;
    public ReaderModeController(Context context,
                                ScanConfiguration scanConfiguration,
                                HandlerThreadWrapper handlerThreadWrapper,
                                MobileKeys mobileKeys){
        Intrinsics.checkParameterIsNotNull((Object)context, StringDecoder.decodeTwoKeys("",'Z','\u0001'));
        Intrinsics.checkParameterIsNotNull((Object)scanConfiguration, StringDecoder.decodeThreeKeys("",'@','a','\u0001'));
        Intrinsics.checkParameterIsNotNull((Object)handlerThreadWrapper, StringDecoder.decodeTwoKeys("",'\u0004','\u0004'));
        Intrinsics.checkParameterIsNotNull((Object)mobileKeys, StringDecoder.decodeTwoKeys("",'Q','\u0003'));
        this.context = context;
        this.scanConfiguration = scanConfiguration;
        this.keyRepository = handlerThreadWrapper;
        this.mobileKeys = mobileKeys;
        this.connectionHolder =  new ConnectionHolder(null,1,null);
    }

    public static final Context getContext(ReaderModeController readerModeController) {
        return readerModeController.context;
    }

    public static final void setCentralController(ReaderModeController readerModeController,
                                                  CentralController centralController) {
        readerModeController.centralController = centralController;
    }

    public static final CentralController getCentralController(ReaderModeController readerModeController) {
        CentralController controller = readerModeController.centralController;
        if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeThreeKeys("",'<','\u00ee','\u0002'));
        }
        return controller;
    }

    public static final HandlerThreadWrapper getKeyRepository(ReaderModeController readerModeController) {
        return readerModeController.keyRepository;
    }

    public final void applyMode(BluetoothMode mode, boolean register) {
        Intrinsics.checkParameterIsNotNull((Object)mode, StringDecoder.decodeTwoKeys("",'\u0014','\u0005'));
        if (register) {

            ScanConfiguration configuration = this.scanConfiguration;
            configuration.addModeListener(this);

        }
        if (mode.central) {

            CentralController centralController = this.centralController;
            if (centralController == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeTwoKeys("",'\u00fa','\u0001'));
            }

            centralController.scheduleRescan();
        } else {

            PeripheralController peripheralController = this.peripheralController;
            if (peripheralController == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeTwoKeys("",'l','\0'));
            }

            peripheralController.startNfcSession();

        }
    }
    public final void startControllers(BluetoothMode bluetoothMode){
        Intrinsics.checkParameterIsNotNull((Object)bluetoothMode, StringDecoder.decodeTwoKeys("",'-','\u0001'));
        if(bluetoothMode.central){
            CentralController controller = centralController;
            if(controller == null){
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeTwoKeys("",'\u0018','\u0003'));
            }
            controller.startScan(context,scanConfiguration);
        }
        if(bluetoothMode.peripheral){
            if(bluetoothMode == BluetoothMode.PERIPHERAL){
                PeripheralController controller = peripheralController;
                if(controller == null){
                    Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeTwoKeys("",'\"','\u0001'));
                }
                controller.startScanning(context,scanConfiguration);
            }else if(bluetoothMode == BluetoothMode.DUAL){
                ScreenOnOffReceiver receiver = new ScreenOnOffReceiver(this,context);
                receiver.register();
                this.screenReceiver = receiver;
            }
        }
    }
    @Override
    public final void onModeChanged(BluetoothMode before, BluetoothMode after) {
        Intrinsics.checkParameterIsNotNull((Object)before, StringDecoder.decodeTwoKeys("",'\u0083','\u0005'));
        Intrinsics.checkParameterIsNotNull((Object)after, StringDecoder.decodeTwoKeys("",'\u0080','\u0001'));
        if(before == after)
            return;
        if(before == BluetoothMode.CENTRAL && after == BluetoothMode.DUAL){
            createControllers(BluetoothMode.PERIPHERAL);
            HandlerThreadWrapper wrapper = keyRepository;
            wrapper.post(new ModeSwitchTask(this));
        }else if(before == BluetoothMode.DUAL && after == BluetoothMode.CENTRAL){
            reconfigure$default(this,BluetoothMode.PERIPHERAL,false,null,4,null);
        }else{
            reconfigure$default(this,before,false,null,6,null);
            refreshModes();
            reapplyMode();
        }
    }
    @Override
    public final void onIdle() {

    }
    @Override
    public final void onReady() {

    }
    public static void applyMode$default(ReaderModeController readerModeController,
                                         BluetoothMode bluetoothMode, boolean z, int i, Object obj) {
        if ((i & 1) != 0) {
            bluetoothMode = readerModeController.getBluetoothMode();
            Intrinsics.checkExpressionValueIsNotNull(bluetoothMode, StringDecoder.decodeTwoKeys("",'9','\u0004'));
        }
        if ((i & 2) != 0) {
            z = true;
        }
        readerModeController.applyMode(bluetoothMode, z);
    }

    public static void reconfigure$default(ReaderModeController readerModeController,
                                           BluetoothMode bluetoothMode, boolean z, Function0 zmVar, int i, Object obj) {
        if ((i & 1) != 0) {
            bluetoothMode = readerModeController.getBluetoothMode();
            Intrinsics.checkExpressionValueIsNotNull(bluetoothMode, StringDecoder.decodeTwoKeys("",'\u00e7','\0'));
        }
        if ((i & 2) != 0) {
            z = true;
        }
        if ((i & 4) != 0) {
            zmVar = null;
        }
        readerModeController.reconfigure(bluetoothMode, z, zmVar);
    }

    private final BluetoothMode getBluetoothMode() {
        return this.scanConfiguration.bluetoothMode();
    }
    public final void reconfigure(BluetoothMode mode, boolean register, final Function0<Unit> onCompletion){
        try{
            Intrinsics.checkParameterIsNotNull((Object)mode,StringDecoder.decodeTwoKeys("",'V','\u0003'));
            ScreenOnOffReceiver receiver = this.screenReceiver;
            if(receiver != null){
                receiver.unRegister();
            }
            if(register){
                ScanConfiguration configuration = this.scanConfiguration;
                configuration.removeModeListener();
            }
            Boolean[] args = new Boolean[2];

            args[0] = mode.peripheral;
            args[1] = mode.central;

            List list_enabled = CollectionsKt.listOf(args);
            // number of enabled roles (peripheral and/or central)
            int enabledCount = 0;
            if (!(list_enabled instanceof Collection) || !list_enabled.isEmpty()) {
                Iterator numberOf_startedCon = list_enabled.iterator();

                while(numberOf_startedCon.hasNext()) {
                    Object element = numberOf_startedCon.next();
                    if ((Boolean) element && ++enabledCount < 0) {
                        CollectionsKt.throwCountOverflow();
                    }
                }
            }
            final Semaphore numberOf_startedCon_final = new Semaphore(enabledCount);
            if (mode.peripheral) {
                numberOf_startedCon_final.acquire();

                PeripheralController controller = this.peripheralController;
                if (controller == null) {
                    Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeThreeKeys("",'\u00a3','\b','\u0003'));
                }
                controller.scheduleTask(new SemaphoreReleaseAction(numberOf_startedCon_final));
            }

            if (mode.central) {
                numberOf_startedCon_final.acquire();

                CentralController controller = this.centralController;
                if (controller == null) {
                    Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeThreeKeys("",'\u0091','\u00f1','\u0003'));
                }

                controller.dispatchCallback(new SemaphoreReleaseAction(numberOf_startedCon_final));
            }
            if(onCompletion != null)
                new BackgroundTask(new CompletionTask(this,numberOf_startedCon_final,enabledCount,onCompletion)).execute();
        }catch(Throwable thrown){
            throw sneakyThrow(thrown);
        }
    }
    public final void reapplyMode(){
        BluetoothMode mode = getBluetoothMode();
        Intrinsics.checkExpressionValueIsNotNull(mode, StringDecoder.decodeThreeKeys("",'!','R','\0'));
        applyMode(mode,true);
    }
    public final void refreshModes(){
        BluetoothMode before = getBluetoothMode();
        Intrinsics.checkExpressionValueIsNotNull(before,StringDecoder.decodeTwoKeys("",'\\','\u0002'));
        createControllers(before);
        BluetoothMode after = getBluetoothMode();
        Intrinsics.checkExpressionValueIsNotNull(after,StringDecoder.decodeTwoKeys("",'\u00cf','\u0001'));
        startControllers(after);
    }
    /**
     * Creates the central and/or peripheral controller required by the given mode.
     * @param bluetoothMode {@link BluetoothMode} whose enabled roles decide which controllers are created
     * */
    public final void createControllers(BluetoothMode bluetoothMode){
        Intrinsics.checkParameterIsNotNull((Object)bluetoothMode, StringDecoder.decodeTwoKeys("",'\u001c','\0'));
        if(bluetoothMode.central) {
            this.centralController = createCentralController(keyRepository,mobileKeys);
        }
        if(bluetoothMode.peripheral){
            this.peripheralController = createPeripheralController(keyRepository,mobileKeys);
        }
    }
    @Override
    public final void stopControllers(){
        if(getBluetoothMode().central) {
            CentralController controller = this.centralController;
            if(controller == null){
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeThreeKeys("",'p','\u00fa','\u0003'));
            }
            controller.restartScanning();
        }
        if(getBluetoothMode().peripheral) {
            if(getBluetoothMode() == BluetoothMode.DUAL) {
                PeripheralController controller = this.peripheralController;
                if(controller == null){
                    Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeThreeKeys("",'\u00a7','}','\u0002'));
                }
                PeripheralController.scheduleTaskDefault(controller,null,1,null);
                return;
            }else{
                PeripheralController controller = this.peripheralController;
                if(controller == null){
                    Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeThreeKeys("",'9','U','\u0001'));
                }
                controller.releaseResources();
            }
        }
    }
    @Override
    public final void onHceStarted() {
        if(getBluetoothMode() == BluetoothMode.DUAL){
            PeripheralController controller = peripheralController;
            if(controller == null){
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeThreeKeys("",'\u00f7','\u0088','\u0001'));
            }
            if(!controller.isSessionActive()){
                boolean isEnabled = NfcSupportHelper.isNfcHceEnabled(context);
                if(!isEnabled || (isEnabled && !canAttemptNfc() && ScreenState.isScreenOn(context))){
                    PeripheralController controller2 = peripheralController;
                    if(controller2 == null){
                        Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeTwoKeys("",'6','\u0004'));
                    }
                    controller2.startScanning(context,scanConfiguration);
                    PeripheralController controller3 = peripheralController;
                    if(controller3 == null){
                        Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeTwoKeys("",'\u00f6','\0'));
                    }
                    controller3.startNfcSession();
                }
            }
        }
    }
    @Override
    public final void onHceStopped() {
        if(getBluetoothMode() == BluetoothMode.DUAL){
            PeripheralController controller = peripheralController;
            if(controller == null){
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeTwoKeys("",'\u00e4','\0'));
            }
            PeripheralController.scheduleTaskDefault(controller,null,1,null);
        }

    }
    @Override
    public final void onScreenOff() {
        if(getBluetoothMode() == BluetoothMode.DUAL){
            PeripheralController controller = peripheralController;
            if(controller == null){
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeTwoKeys("",'c','\u0004'));
            }
            if(!controller.isSessionActive()){
                if(NfcSupportHelper.isNfcHceEnabled(context) && canAttemptNfc() && !canAttemptNfcWithScreenOff() ){
                    PeripheralController controller2 = peripheralController;
                    if(controller2 == null){
                        Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeTwoKeys("",'\u009b','\u0003'));
                    }
                    controller2.startScanning(context,scanConfiguration);
                    PeripheralController controller3 = peripheralController;
                    if(controller3 == null){
                        Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeThreeKeys("",'\u00ea','\u0012','\0'));
                    }
                    controller3.startNfcSession();
                }
            }
        }
    }
    @Override
    public final void onScreenOn() {
        if(getBluetoothMode() == BluetoothMode.DUAL){
            PeripheralController controller = peripheralController;
            if(controller == null){
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeTwoKeys("",'}','\u0004'));
            }
            if(controller.isSessionActive()){
                if(NfcSupportHelper.isNfcHceEnabled(context) && canAttemptNfc() ){
                    PeripheralController controller2 = peripheralController;
                    if(controller2 == null){
                        Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeTwoKeys("",'g','\u0004'));
                    }
                    PeripheralController.scheduleTaskDefault(controller2,null,1,null);
                }
            }
        }
    }

    public final NfcParameters getNfcParameters(){
        MobileKeysApi apiInstance = MobileKeysApi.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(apiInstance, StringDecoder.decodeTwoKeys("",',','\u0003'));
        ReaderConnectionController connectionController = apiInstance.getReaderConnectionController();
        Intrinsics.checkExpressionValueIsNotNull(connectionController, StringDecoder.decodeTwoKeys("",'\u00aa','\u0001'));
        NfcParameters parameters = connectionController.getNfcParameters();
        Intrinsics.checkExpressionValueIsNotNull(parameters,StringDecoder.decodeTwoKeys("",'E','\u0005'));
        return parameters;
    }
    private final boolean canAttemptNfc(){
        return this.getNfcParameters().attemptNfcPredicate().attemptNfc();
    }

    private final boolean canAttemptNfcWithScreenOff(){
        return this.getNfcParameters().attemptNfcWithScreenOff();
    }
    public final CentralController createCentralController(HandlerThreadWrapper handlerThreadWrapper,
                                                          MobileKeys mobileKeys) {

        Intrinsics.checkParameterIsNotNull((Object)handlerThreadWrapper, StringDecoder.decodeTwoKeys("",'3','\u0004'));
        Intrinsics.checkParameterIsNotNull((Object)mobileKeys, StringDecoder.decodeThreeKeys("",'\"','\u00ed','\u0002'));
        ScannerFactory scannerFactory = new ScannerFactory();
        CentralManagerFactory managerFactory = new CentralManagerFactory();
        ConnectionFactory connectionFactory = new ConnectionFactory(false);
        ReaderApduSession apduSession = new ReaderApduSession(mobileKeys);

        return new CentralController(handlerThreadWrapper,this,scannerFactory,managerFactory,connectionFactory,apduSession,this.connectionHolder);
    }
    public final PeripheralController createPeripheralController(HandlerThreadWrapper handlerThreadWrapper,
                                                                    MobileKeys mobileKeys) {
        Intrinsics.checkParameterIsNotNull((Object)handlerThreadWrapper, StringDecoder.decodeTwoKeys("",'\u0012','\u0005'));
        Intrinsics.checkParameterIsNotNull((Object)mobileKeys, StringDecoder.decodeTwoKeys("",'\u00cd','\u0002'));
        GattServerFactory managerFactory = new GattServerFactory();
        ConnectionFactory connectionFactory = new ConnectionFactory(false);
        ReaderApduSession apdu = new ReaderApduSession(mobileKeys);
        return new PeripheralController(handlerThreadWrapper,managerFactory,connectionFactory,apdu,this.connectionHolder);
    }

    /** What the peripheral controller does when the mode allows NFC next to BLE. */
    public interface ModeListener {
        void startNfcIfDualMode();
    }

    // Rethrows checked exceptions (such as InterruptedException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


        public static final class ConnectionHolder{

            private FilteredReaderFactory target;
            public ConnectionHolder(){
                this(null, 1, null);
            }
            public ConnectionHolder(FilteredReaderFactory connection){
                this.target = connection;
            }

            // Kotlin default-argument constructor: bit 1 of the mask defaults the connection to null
            public ConnectionHolder(FilteredReaderFactory connection, int mask, DefaultConstructorMarker marker){
                this((mask & 1) != 0 ? null : connection);
            }

            public static ConnectionHolder copy$default(ConnectionHolder holder, FilteredReaderFactory target, int mask, Object marker) {
                if ((mask & 1) != 0) {
                    target = holder.target;
                }

                return holder.copy(target);
            }

            public final ConnectionHolder copy(FilteredReaderFactory target) {
                return new ConnectionHolder(target);
            }

            public final void setTarget(FilteredReaderFactory connection){
                this.target = connection;
            }

            public final FilteredReaderFactory getTarget(){
                return this.target;
            }

            public final FilteredReaderFactory peekTarget(){
                return this.target;
            }

            @Override
            public final boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof ConnectionHolder) {

                        ConnectionHolder holder = (ConnectionHolder)other;
                        if (Intrinsics.areEqual(this.target, holder.target)) {
                            return true;
                        }

                        return false;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }

            @Override
            public final int hashCode() {
                FilteredReaderFactory readerFactory = this.target;
                return readerFactory != null ? readerFactory.hashCode() : 0;
            }

            @Override
            public final String toString() {
                return StringDecoder.decodeTwoKeys("",'\u00ed','\u0001')+ this.target + StringDecoder.decodeTwoKeys("",'\u0084','\0');
            }
        }
}
