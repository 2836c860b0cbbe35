package app.ble;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.UiModeManager;
import android.app.job.JobScheduler;
import android.app.usage.NetworkStatsManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.api.ble.util.GattErrors;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kotlin.Pair;
import kotlin.TypeCastException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class that uses a {@link BluetoothGatt} to keep track of the connection with a
 * {@link BluetoothDevice} and reacts on the events passed in through {@link GattEventHandler}.
 *
 * <p>
 * A connection has a set of {@link UuidPair}s to target the right
 * {@link BluetoothGattService} and {@link BluetoothGattCharacteristic}.
 * The system attempts to connect to the remote device through {@link #connectGatt}.
 * Just before connecting, the session state changes to {@link SessionState#CONNECTING}.
 * </p>
 */
public abstract class BleConnection implements GattEventHandler {

    @NonNull
    private final Context context;

    private final BleScheduler settings;

    private final Map<Integer, UuidPair> uuidPairs;

    private final ConnectionEventListener eventListener;

    private Integer uuidPairKey;

    private GattCallback gattCallback;

    private BluetoothGatt gatt;

    @Nullable
    private GattCallbacks pendingOperation;

    private ScannedDevice bleDevice;

    private final BleConnectionConfig connectionConfig;

    private final BleConnectionConfig.ConnectionMode connectionMode;

    private int retryCount;

    private BluetoothGattCharacteristic writeCharacteristic;

    private SessionState sessionState;

    private final Logger logger = LoggerFactory.getLogger(BleConnection.class);

    private static int DEFAULT_ATTEMPTS = 3;

    public static final Companion Companion = new Companion(null);

    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString(StringDecoder.decode("", '\u0087', '\u0003'));

    public static final int MTU_SIZE = 517;

    public BleConnection(@NonNull Context context,
                  @NonNull BleScheduler settings,
                  @NonNull Map<Integer, ? extends UuidPair> uuidPairs,
                  @NonNull ConnectionEventListener eventListener,
                  @NonNull BleConnectionConfig connectionConfig,
                  @NonNull BleConnectionConfig.ConnectionMode connectionMode) {
        super();
        uuidPairKey = -1;
        retryCount = DEFAULT_ATTEMPTS;
        sessionState = SessionState.CLOSED;

        this.context = context;
        this.settings = settings;
        this.uuidPairs = (Map<Integer, UuidPair>) uuidPairs;
        this.eventListener = eventListener;
        this.connectionConfig = connectionConfig;
        this.connectionMode = connectionMode;
    }

    public final void disconnect() {
        if (gatt != null) {
            try {
                Thread.sleep(100);
                setState(SessionState.DISCONNECTING);
                gatt.disconnect();
            } catch (RuntimeException | InterruptedException exception) {
                // ignore
            }
        }
    }

    public final boolean close() {
        boolean closed = false;
        if (gatt != null) {
            try {
                setConnectionPriority(gatt, 0);
                gatt.close();
                closed = true;
            } catch (RuntimeException exception) {
                // ignore
            } finally {
                gatt = null;
                gattCallback = null;
                bleDevice = null;
                if (pendingOperation != null) {
                    pendingOperation.release();
                }
                pendingOperation = null;
                retryCount = DEFAULT_ATTEMPTS;
                setState(SessionState.CLOSED);
            }
        }

        return closed;
    }

    public final void sendData(@NonNull BluetoothGatt gatt, @NonNull byte[] data) {
        Intrinsics.checkNotNullParameter(gatt, StringDecoder.decode("", '\u00d2', '\u0002'));
        Intrinsics.checkNotNullParameter(data, StringDecoder.decodeKeyed("", '=', '\u00ed', '\0'));

        if (!isCurrentDevice(gatt)) {
            new StringBuilder(StringDecoder.decodeKeyed("", '\u00fc', '\u0092', '\u0002'));
            HexUtils.toHex(data);
            StringDecoder.decode("", '\u0080', '\u0001');
            return;
        }

        GattCallbacks operation = pendingOperation;
        if (operation != null) {
            operation.reset();
            HexUtils.toHex(data);
            operation.enqueue(data);
            sendNextChunk(gatt);
        }
    }

    public final void onConnectionStateChange(@NonNull BluetoothGatt gatt, int status, int newState) {
        Intrinsics.checkNotNullParameter(gatt, StringDecoder.decode("", 't', '\u0001'));

        if (!isCurrentDevice(gatt)) {
            return;
        }

        if (!isStateActive()) {
            return;
        }

        sessionState.toString();
        GattErrors.connectionStateToString(newState);

        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            onConnected(gatt);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && sessionState.canReconnect()) {
            retryConnect(status);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            onDisconnected(status);
        }
    }

    public final void onServicesDiscovered(@NonNull BluetoothGatt gatt, int status) {
        Intrinsics.checkNotNullParameter(gatt, StringDecoder.decodeKeyed("", '\r', 't', '\0'));

        if (!isStateActive()) {
            return;
        }

        GattErrors.gattStatusToMessage(status);

        findUuidPairKey(gatt);
        setState(SessionState.DISCOVERED);

        boolean insecureConnection = shouldSubscribe(gatt);
        if (!insecureConnection) {
            subscribeNotifications(gatt);
        }
    }

    public final void onMtuChanged(@NonNull BluetoothGatt gatt, int mtu, int status) {
        Intrinsics.checkNotNullParameter(gatt, StringDecoder.decodeKeyed("", '\u00b5', '\u00a2', '\0'));

        applyMtu(mtu);

        setState(SessionState.MTU_UPDATED);
        subscribeNotifications(gatt);
    }

    public final void onCharacteristicChanged(@NonNull BluetoothGatt gatt) {
        Intrinsics.checkNotNullParameter(gatt, StringDecoder.decode("", '\u0093', '\u0003'));

        sendNextChunk(gatt);
    }

    @Override
    public void onConnectionError(@NonNull BluetoothGatt gatt, @NonNull ApduRuntimeException exception) {
        Intrinsics.checkNotNullParameter(gatt, StringDecoder.decodeKeyed("", '\u00d1', '\u00dd', '\u0002'));
        Intrinsics.checkNotNullParameter(exception, StringDecoder.decodeKeyed("", '\u00f0', '\u0005', '\u0002'));

        if (gatt != this.gatt) {
            return;
        }

        ScannedDevice device = bleDevice;
        disconnect();
        eventListener.onSessionFailed(device, sessionState);
    }

    public final BleConnectionConfig getConnectionConfig() {
        return this.connectionConfig;
    }

    @NonNull
    public final Context getContext() {
        return this.context;
    }

    public final ScannedDevice getBleDevice() {
        return this.bleDevice;
    }

    public final boolean connect(@NonNull ScannedDevice device, @NonNull GattCallbacks callbacks) {
        Intrinsics.checkNotNullParameter(device, StringDecoder.decodeKeyed("", '\u0097', '\u00c2', '\u0003'));
        Intrinsics.checkNotNullParameter(callbacks, StringDecoder.decode("", 'i', '\u0002'));

        device.address();
        this.pendingOperation = callbacks;

        if (!callbacks.canConnect(device)) {
            return false;
        }

        this.setState(SessionState.CONNECTING);
        Context context = this.context;
        String deviceAddress = device.address();
        Intrinsics.checkNotNullExpressionValue(deviceAddress, StringDecoder.decodeKeyed("", '\u00b7', '\u00a9', '\u0001'));
        BluetoothDevice bluetoothDevice = resolveBluetoothDevice(context, deviceAddress);

        this.gattCallback = this.createGattCallback();
        // Every connection attempt uses up one retry
        --this.retryCount;
        BluetoothGatt gatt = this.connectGatt(bluetoothDevice, this.gattCallback);
        if (gatt != null) {
            this.gatt = gatt;
            this.bleDevice = device;

            if (this.connectionMode == BleConnectionConfig.ConnectionMode.PRIORITY_ON_CONNECTING) {
                this.setConnectionPriority(gatt, this.connectionConfig.getConnectionPriority());
            }
            return true;
        }
        return false;
    }

    public abstract boolean shouldSubscribe(BluetoothGatt gatt);

    public abstract void applyMtu(int mtuSize);

    public abstract void setConnectionPriority(BluetoothGatt gatt, int priority);

    public abstract BluetoothGatt connectGatt(BluetoothDevice device, GattCallback callback);

    public final boolean isStateActive() {
        return !sessionState.isFinal();
    }

    private final void setPendingOperation(GattCallbacks operation) {
        pendingOperation = operation;
    }

    private final void setBleDevice(ScannedDevice device) {
        bleDevice = device;
    }

    public final GattCallbacks getPendingOperation() {
        return pendingOperation;
    }

    private final void sendNextChunk(BluetoothGatt gatt) {
        GattCallbacks operation = pendingOperation;

        if (operation != null) {
            if (operation.hasNextChunk()) {
                writeValue(gatt, operation.nextChunk());
            } else {
                setState(SessionState.RECEIVE);
            }
        }
    }

    private final void subscribeNotifications(@NonNull BluetoothGatt gatt) throws ApduRuntimeException {
        UUID characteristicUuid = getCharacteristicUuid2();
        UUID serviceUuid = getServiceUuid2();
        BluetoothGattService service = gatt.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);

        if (characteristic != null) {
            this.writeCharacteristic = characteristic;
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            new StringBuilder(StringDecoder.decodeKeyed("", '\u0012', 'g', '\u0003'));
            Objects.toString(characteristicUuid);
            gatt.setCharacteristicNotification(characteristic, true);
            UUID clientCharacteristicUUID = CLIENT_CONFIG_UUID;
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientCharacteristicUUID);
            new StringBuilder(StringDecoder.decode("", '\u00a5', '\u0003'));

            Intrinsics.checkNotNullExpressionValue(descriptor, StringDecoder.decode("", '\u00f6', '\u0005'));
            BluetoothGattCharacteristic descriptorCharacteristic = descriptor.getCharacteristic();
            Intrinsics.checkNotNullExpressionValue(descriptorCharacteristic, StringDecoder.decode("", 'E', '\u0004'));
            Objects.toString(descriptorCharacteristic.getUuid());
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            boolean success = gatt.writeDescriptor(descriptor);

            if (success) {
                setState(SessionState.SUBSCRIBING);
            } else {
                throw new ApduRuntimeException(StringDecoder.decode("", '\u00eb', '\0') + clientCharacteristicUUID.toString());
            }
        } else {
            throw new ApduRuntimeException(StringDecoder.decodeKeyed("", 't', '\u00e9', '\u0002') + characteristicUuid, true);
        }
    }

    private final void discoverServices(BluetoothGatt gatt) {
        boolean success = gatt.discoverServices();
        if (success) {
            setState(SessionState.DISCOVERING);
        } else {
            throw new ApduRuntimeException(StringDecoder.decodeKeyed("", '\u00b8', '\u00e5', '\u0002'), true);
        }
    }

    private final void onConnected(BluetoothGatt gatt) {
        setState(SessionState.CONNECTED);

        if (this.connectionMode == BleConnectionConfig.ConnectionMode.PRIORITY_ON_CONNECTED) {
            this.setConnectionPriority(gatt, this.connectionConfig.getConnectionPriority());
        }

        this.eventListener.onConnectRequest(this.bleDevice, this.retryCount);
        this.discoverServices(gatt);
    }

    private final void onDisconnected(int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            eventListener.onReaderDisconnected(bleDevice, sessionState);
        } else {
            eventListener.onSessionFailed(bleDevice, sessionState);
        }

        setState(SessionState.DISCONNECTED);
        close();
    }

    private final void retryConnect(int status) {
        BluetoothGatt gatt = this.gatt;
        GattCallbacks operation = this.pendingOperation;

        if (gatt != null && operation != null) {
            Pair pair = new Pair(gatt, operation);

            BluetoothGatt gatt2 = (BluetoothGatt) pair.component1();
            GattCallbacks pendingOperation = (GattCallbacks) pair.component2();
            ScannedDevice bleDevice = this.bleDevice;

            if (bleDevice != null) {
                if (this.retryCount <= 0) {
                    int defaultRetry = DEFAULT_ATTEMPTS;
                    this.setState(SessionState.DISCONNECTED);
                    this.retryCount = defaultRetry;
                    String message = new StringBuilder(StringDecoder.decodeKeyed("", 'd', '\u0094', '\0'))
                            .append(defaultRetry)
                            .append(StringDecoder.decodeKeyed("", 'f', '2', '\u0003'))
                            .toString();
                    throw new ApduRuntimeException(message, true);
                }

                GattErrors.gattConnectionStatusToMessage(status);
                pendingOperation.release();
                gatt2.disconnect();
                gatt2.close();

                // Short pause before the last connection attempt
                if (this.retryCount == 1) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException ignored) {
                    }
                }

                this.connect(bleDevice, pendingOperation);
            }
        }
    }

    private final BluetoothDevice resolveBluetoothDevice(@NonNull Context context, @NonNull String address) {
        Context applicationContext = context.getApplicationContext();
        Function1<String, Object> lookup = new SystemServiceFunction(applicationContext);

        // Picks the system service name that belongs to the manager class
        KClass<?> managerClass = Reflection.getOrCreateKotlinClass(BluetoothManager.class);
        String serviceName;

        if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(PowerManager.class))) {
            serviceName = StringDecoder.decode("", 'e', '\u0005');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(WindowManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", '&', '\u00e2', '\0');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(LayoutInflater.class))) {
            serviceName = StringDecoder.decode("", (char) 185, '\u0001');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(ActivityManager.class))) {
            serviceName = StringDecoder.decode("", 'v', '\u0003');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(AlarmManager.class))) {
            serviceName = StringDecoder.decode("", (char) 30, '\u0003');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(NotificationManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 43, (char) 55, '\u0003');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(KeyguardManager.class))) {
            serviceName = StringDecoder.decode("", (char) 153, '\u0004');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(LocationManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 33, ' ', '\u0001');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(SearchManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", '6', '~', '\u0002');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(Vibrator.class))) {
            serviceName = StringDecoder.decode("", '\u00b2', '\0');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(ConnectivityManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 142, (char) 196, '\u0003');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(WifiManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 71, (char) 141, '\u0003');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(AudioManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 230, (char) 208, '\u0001');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(MediaRouter.class))) {
            serviceName = StringDecoder.decode("", '/', '\u0005');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(TelephonyManager.class))) {
            serviceName = StringDecoder.decode("", 'e', '\u0004');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(InputMethodManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 89, ' ', '\u0001');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(UiModeManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 157, (char) 35, '\u0003');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(DownloadManager.class))) {
            serviceName = StringDecoder.decode("", (char) 154, '\u0003');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(BluetoothManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 209, (char) 37, '\u0003');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(BatteryManager.class))) {
            serviceName = StringDecoder.decode("", (char) 221, '\u0001');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(JobScheduler.class))) {
            serviceName = StringDecoder.decode("", (char) 130, '\u0004');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(SubscriptionManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 171, (char) 104, '\u0001');
        } else if (Intrinsics.areEqual(managerClass, Reflection.getOrCreateKotlinClass(NetworkStatsManager.class))) {
            serviceName = StringDecoder.decode("", (char) 93, '\u0001');
        } else {
            String simpleName = Reflection.getOrCreateKotlinClass(BluetoothManager.class).getSimpleName();
            if (simpleName == null) {
                Intrinsics.throwNpe();
            }

            throw new UnsupportedServiceException(simpleName);
        }

        Object service = lookup.invoke(serviceName);
        if (service == null) {
            throw new TypeCastException(StringDecoder.decodeKeyed("", 'D', 'v', '\u0003'));
        } else {
            BluetoothManager bluetoothManager = (BluetoothManager) service;
            BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(address);
            Intrinsics.checkNotNullExpressionValue(device, StringDecoder.decode("", '\u00d2', '\u0004'));
            return device;
        }
    }

    private final boolean isCurrentDevice(BluetoothGatt gatt) {
        BluetoothDevice bluetoothDevice = gatt.getDevice();
        Intrinsics.checkNotNullExpressionValue(bluetoothDevice, StringDecoder.decodeKeyed("", 'p', 'J', '\0'));
        String address = bluetoothDevice.getAddress();
        Device currentDevice = this.bleDevice;
        String currentAddress = currentDevice != null ? currentDevice.address() : null;
        return Intrinsics.areEqual(address, currentAddress);
    }

    public final void setState(SessionState state) {
        Intrinsics.checkNotNullParameter(state, StringDecoder.decode("", 'n', '\0'));
        this.sessionState = state;
        this.eventListener.onSessionStateChanged(
state);
    }

    private final UUID getServiceUuid2() {
        UuidPair pair = uuidPairs.get(uuidPairKey);
        if (pair == null) {
            Intrinsics.throwNpe();
        }

        UUID serviceUuid = pair.getServiceUuid();
        Intrinsics.checkNotNullExpressionValue(serviceUuid, StringDecoder.decode("", '\u0018', '\u0004'));
        return serviceUuid;
    }

    private final UUID getCharacteristicUuid2() {
        UuidPair pair = uuidPairs.get(uuidPairKey);
        if (pair == null) {
            Intrinsics.throwNpe();
        }

        UUID characteristicUuid = pair.getCharacteristicUuid();
        Intrinsics.checkNotNullExpressionValue(characteristicUuid, StringDecoder.decodeKeyed("", '\u00fd', '\u00d5', '\u0001'));
        return characteristicUuid;
    }

    private final void writeValue(BluetoothGatt gatt, final byte[] data) {
        setState(SessionState.TRANSMIT);

        final BluetoothGattCharacteristic characteristic = this.writeCharacteristic;

        if (characteristic == null) {
            throw new ApduRuntimeException(StringDecoder.decode("", '\u00c4', '\u0005'), true);
        }

        characteristic.setValue(data);
        boolean success = gatt.writeCharacteristic(characteristic);

        if (success) {
            HexUtils.toHex(data);
        } else {
            throw new ApduRuntimeException(StringDecoder.decode("", '\u00c4', '\u0002') + HexUtils.toHex(data), true);
        }
    }

    private final GattCallback createGattCallback() {
        return new GattCallbackImpl(settings, this);
    }

    private final void findUuidPairKey(BluetoothGatt gatt) {
        final Iterator<Map.Entry<Integer, UuidPair>> iterator = this.uuidPairs.entrySet().iterator();

        // First pair whose service is offered by the remote device
        Map.Entry<Integer, UuidPair> entry;
        do {
            if (!iterator.hasNext()) {
                entry = null;
                break;
            }

            entry = iterator.next();
        } while (gatt.getService(entry.getValue().getServiceUuid()) == null);

        if (entry == null) {
            throw new ApduRuntimeException(StringDecoder.decodeKeyed("", '\u0016', '<', '\u0001'));
        }

        this.uuidPairKey = entry.getKey();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
