package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ServerCallbacks extends GattServerCallback {
    private final BleGattServer listener;
    private final Function2<Integer, BluetoothGattService, Unit> serviceAddedCallback;
    private BluetoothGattServer server;
    private final WeakReference<BleScheduler> ownerRef;

    private final Logger logger = LoggerFactory.getLogger(ServerCallbacks.class);

    public ServerCallbacks(BleScheduler owner, BleGattServer listener,
            Function2<? super Integer, ? super BluetoothGattService, Unit> serviceAddedCallback) {
        this.listener = listener;
        this.serviceAddedCallback = (Function2<Integer, BluetoothGattService, Unit>) serviceAddedCallback;
        ownerRef = new WeakReference<>(owner);
    }

    // Kotlin default-argument constructor: bit 4 of the mask leaves the service-added callback unset.
    public ServerCallbacks(BleScheduler owner, BleGattServer listener, Function2 serviceAddedCallback, int defaultMask, DefaultConstructorMarker marker) {
        this(owner, listener, (defaultMask & 4) != 0 ? null : serviceAddedCallback);
    }

    public static final Logger loggerOf(ServerCallbacks callback) {
        return callback.logger;
    }

    public static final BleGattServer listenerOf(ServerCallbacks callback) {
        return callback.listener;
    }

    private final void respond(BluetoothDevice device, int requestId, byte[] value) {
        BluetoothGattServer server = this.server;
        if (server != null) {
            server.sendResponse(device, requestId, 0, 0, value);
        }
    }

    public final void setServer(BluetoothGattServer server) {
        Intrinsics.checkParameterIsNotNull(server, StringDecoder.decode("", 'I', 'v', '\u0002'));
        this.server = server;
    }

    @Override // GattServerCallback
    public final void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.decode("", '7', 'F', '\u0002'));
        Intrinsics.checkParameterIsNotNull(characteristic, StringDecoder.unscramble("", '\'', '\u0001'));
        Intrinsics.checkParameterIsNotNull(value, StringDecoder.decode("", '\u0003', '\u0086', '\u0003'));
        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
        BleScheduler scheduler = ownerRef.get();
        if (scheduler != null) {
            scheduler.post(new CharacteristicWriteTask(this, device, value));
        }
        if (responseNeeded) {
            respond(device, requestId, value);
        }
    }

    @Override // GattServerCallback
    public final void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.unscramble("", '\u0015', '\u0000'));
        super.onConnectionStateChange(device, status, newState);
        BleScheduler scheduler = ownerRef.get();
        if (scheduler != null) {
            scheduler.post(new ConnectionStateTask(this, newState, device));
        }
    }

    @Override // GattServerCallback
    public final void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.unscramble("", 'v', '\u0002'));
        Intrinsics.checkParameterIsNotNull(descriptor, StringDecoder.decode("", '\u009c', '\u0010', '\u0002'));
        Intrinsics.checkParameterIsNotNull(value, StringDecoder.unscramble("", 'V', '\u0003'));
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
        if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)) {
            StringBuilder sb = new StringBuilder(StringDecoder.decode("", 'E', '\u008a', '\u0001'));
            sb.append(device);
            BleScheduler bleScheduler = ownerRef.get();
            if (bleScheduler != null) {
                bleScheduler.post(new NotificationsEnabledTask(this, device, descriptor));
            }
        } else if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value)) {
            StringBuilder sb2 = new StringBuilder(StringDecoder.decode("", '\u00af', '\u0004', '\u0003'));
            sb2.append(device);
            BleScheduler bleScheduler2 = ownerRef.get();
            if (bleScheduler2 != null) {
                bleScheduler2.post(new NotificationsDisabledTask(this, device));
            }
        }
        if (responseNeeded) {
            descriptor.setValue(value);
            respond(device, requestId, value);
        }
    }

    @Override // GattServerCallback
    public final void onMtuChanged(BluetoothDevice device, int mtu) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.unscramble("", ']', '\u0005'));
        BleScheduler scheduler = ownerRef.get();
        if (scheduler != null) {
            scheduler.post(new MtuChangedTask(this, mtu, device));
        }
    }

    @Override // GattServerCallback
    public final void onNotificationSent(BluetoothDevice device, int status) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.unscramble("", '\n', '\u0000'));
        super.onNotificationSent(device, status);
        BleScheduler scheduler = ownerRef.get();
        if (scheduler != null) {
            scheduler.post(new NotificationSentTask(this, status, device));
        }
    }

    @Override // GattServerCallback
    public final void onServiceAdded(int status, BluetoothGattService service) {
        Intrinsics.checkParameterIsNotNull(service, StringDecoder.unscramble("", ',', '\u0000'));
        super.onServiceAdded(status, service);
        Function2<Integer, BluetoothGattService, Unit> onVar = serviceAddedCallback;
        if (onVar != null) {
            onVar.invoke(Integer.valueOf(status), service);
        }
    }
}
