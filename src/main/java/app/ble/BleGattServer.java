package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstraction for the GATT server.
 */
public final class BleGattServer extends BaseGattServer {
    /**
     * Creates new Gatt server.
     *
     * @param scheduler      Scheduler for the server.
     * @param context        Application's context
     * @param bleSettings    Settings to use
     * @param serviceProfile Profile to use for service advertising.
     */
    public BleGattServer(
        final BleScheduler scheduler,
        final Context context,
        final BleSettings bleSettings,
        final ServiceProfile serviceProfile) {
        super(scheduler, context, bleSettings, serviceProfile);
        Intrinsics.checkParameterIsNotNull(scheduler, StringDecoder.decodeKeyed("", '\u00b0', '\u000e', '\0'));
        Intrinsics.checkParameterIsNotNull(context, StringDecoder.decodeKeyed("", 'Q', '\u00ff', '\u0001'));
        Intrinsics.checkParameterIsNotNull(bleSettings, StringDecoder.decodeKeyed("", 'B', '\u00eb', '\u0001'));
        Intrinsics.checkParameterIsNotNull(serviceProfile, StringDecoder.decodeKeyed("", '(', '\u00a1', '\u0003'));
        Logger logger = LoggerFactory.getLogger(BleGattServer.class);
        if (logger == null) {
            Intrinsics.throwNpe();
        }
        this.logger = logger;
        state = SessionState.CLOSED;
    }

    public static final Logger getLogger(final BleGattServer server) {
        return server.logger;
    }

    public static final Connection getConnection(final BleGattServer server) {
        return server.connection;
    }

    public static final void setConnection(final BleGattServer server, final Connection connection) {
        server.connection = connection;
    }

    private SessionState state;

    private final void setState(final SessionState sessionState) {
        this.state = sessionState;
        this.getObserver().onStateChanged(sessionState);
    }

    /**
     * Handles data written by the client and transmits any pending response.
     *
     * @param bluetoothDevice Device that wrote the data.
     * @param data Data written by the client.
     */
    public final void writeData(final BluetoothDevice bluetoothDevice, final byte[] data) {
        Intrinsics.checkParameterIsNotNull(bluetoothDevice, StringDecoder.decode("", '\u00fb', '\u0002'));
        Intrinsics.checkParameterIsNotNull(data, StringDecoder.decodeKeyed("", '0', '\u00fa', '\u0003'));
        StringDecoder.decode("", '/', '\u0001');
        Connection current = getConnection(this);
        if ((Object) current instanceof Boolean) {
            boolean booleanValue = (Boolean) (Object) current;
            if (!booleanValue) {
                getLogger(this);
                StringDecoder.decode("", '\u0005', '\u0001');
                return;
            }
            current = (Connection) (Object) Boolean.valueOf(booleanValue);
        } else if (!(current instanceof Connection)) {
            getLogger(this);
            StringDecoder.decode("", 'f', '\0');
            return;
        }

        if (!Intrinsics.areEqual(bluetoothDevice.getAddress(), current.getDevice().getAddress())) {
            getLogger(this);
            new StringBuilder(StringDecoder.decodeKeyed("", '\u001d', '\u0096', '\u0001'));
            bluetoothDevice.getAddress();
            StringDecoder.decodeKeyed("", '\u0089', '\u0018', '\0');
            current.getDevice().getAddress();
            return;
        }

        current.getSession().prepareReceive();
        replaceConnection(current, bluetoothDevice);
        new StringBuilder(StringDecoder.decode("", '\u0083', '\u0002'));
        HexUtils.toHex(data);
        StringDecoder.decodeKeyed("", 'e', '\u0012', '\u0001');
        bluetoothDevice.getAddress();
        current.getSession().receive(data);
        GattCallbacks session = current.getSession();
        String deviceAddress = bluetoothDevice.getAddress();
        Intrinsics.checkExpressionValueIsNotNull(deviceAddress, StringDecoder.decode("", '\u00b1', '\u0005'));
        this.transmit(session, deviceAddress);
    }

    /**
     * Transmit data to client using notifications.
     *
     * @param pipe           Pipe containing fragmentation logic to use.
     * @param deviceAddress  String device address that will receive data.
     */
    private final void transmit(final GattCallbacks pipe, final String deviceAddress) {
        if (pipe.hasNextChunk()) {
            this.setState(SessionState.TRANSMIT);
            byte[] data = pipe.nextChunk();
            Intrinsics.checkExpressionValueIsNotNull(data, StringDecoder.decode("", '1', '\u0002'));
            this.notifyDevice(deviceAddress, data);
            return;
        }
        this.setState(SessionState.RECEIVE);
    }

    /**
     * Connect to given device.
     *
     * @param bluetoothDevice The device which is to be connected.
     */
    public final void connect(final BluetoothDevice bluetoothDevice) {
        Intrinsics.checkParameterIsNotNull(bluetoothDevice, StringDecoder.decode("", '\u00ee', '\u0003'));

        BluetoothGattServer bluetoothGattServer = this.gattServer;
        if (bluetoothGattServer == null) {
            return;
        }

        final Connection currentConnection = connection;
        BluetoothDevice currentDevice;
        String currentAddress;
        if (currentConnection != null && (currentDevice = currentConnection.getDevice()) != null) {
            currentAddress = currentDevice.getAddress();
        } else {
            currentAddress = null;
        }
        if (Intrinsics.areEqual(currentAddress, bluetoothDevice.getAddress())) {
            return;
        }

        bluetoothGattServer.connect(bluetoothDevice, false);

        final Function1<String, Unit> onConnectError = new ConnectErrorLogger(this, bluetoothGattServer, bluetoothDevice);

        final Connection existingConnection = connection;
        if (existingConnection != null) {
            onConnectError.invoke(
                new StringBuilder(StringDecoder.decode("", '\u000b', '\u0002'))
                    .append(existingConnection.getDevice().getAddress())
                    .append(StringDecoder.decode("", '\u009a', '\u0001'))
                    .append(bluetoothDevice.getAddress())
                    .toString());
            return;
        }

        new StringBuilder(StringDecoder.decode("", 't', '\u0005'));
        bluetoothDevice.getAddress();
        DeviceInfo deviceInfo = new DeviceInfo(bluetoothDevice.getAddress(), bluetoothDevice.getName());
        final GattCallbacks session = this.getObserver().createSession(deviceInfo);

        if (session != null && session.canConnect(null)) {
            this.connection = new Connection(deviceInfo, bluetoothDevice, session);
            this.setState(SessionState.CONNECTED);
            return;
        }
        onConnectError.invoke(new StringBuilder(StringDecoder.decode("", '\u008c', '\u0002'))
            .append(deviceInfo.address()).toString());
    }

    /**
     * Cancels the connection of the active client, if any, and ends its session.
     *
     * @param callCallback whether to notify that the server has been disconnected.
     */
    @Override
    public final void disconnect(boolean callCallback) {
        final BluetoothGattServer gattServer = this.gattServer;
        final Unit unit;

        if (gattServer != null) {
            final Connection connection = this.connection;
            if (connection != null) {
                new StringBuilder(StringDecoder.decode("", '\u008f', '\u0001'));
                connection.getDevice().getAddress();
                gattServer.cancelConnection(connection.getDevice());
                this.setState(SessionState.TIMEOUT);
                handleDisconnect(connection.getDevice());
                this.connection = null;
                unit = Unit.INSTANCE;
            } else unit = null;
            if (unit == null) {
                Unit ignored = Unit.INSTANCE;
            }
        } else {
            Unit ignored = Unit.INSTANCE;
        }

        if (callCallback) {
            notifyDisconnected();
        }
    }

    /**
     * Starts GATT server and registers all required services, characteristics, and callbacks.
     *
     * @return Boolean whether initiating of the server was successful.
     */
    @Override
    public final boolean open() {
        try {
            final ServiceProfile profile = getServiceProfile();
            final Semaphore semaphore = new Semaphore(0);
            final BleScheduler scheduler = getScheduler();
            Intrinsics.checkExpressionValueIsNotNull(scheduler, StringDecoder.decode("", '\u0015', '\u0003'));
            final SemaphoreHolder holder = new SemaphoreHolder(semaphore);
            final ServerCallbacks callbacks = new ServerCallbacks(
                scheduler,
                this,
                holder
            );

            callback = callbacks;

            BluetoothGattServer server = getBluetoothManager().openGattServer(getContext(), callbacks);

            if (server != null) {
                this.gattServer = server;
                String serverMessage = StringDecoder.decode("", '[', '\0');
                new StringBuilder(serverMessage);
                LoggingKt.toPaddedHex(server.hashCode());
                for (Number number : profile.getServiceIndexes()) {
                    int index = number.intValue();
                    UUID serviceUuid = UuidFactory.createServiceUuid(profile.getServiceUuidTemplate(), index);
                    UUID characteristicUuid = UuidFactory.createCharacteristicUuid(profile.getCharacteristicUuidTemplate(), index);
                    UUID descriptorUuid = UUID.fromString(profile.getDescriptorUuid());
                    String registerMessage = StringDecoder.decode("", 'k', '\u0004');
                    new StringBuilder(registerMessage);
                    Objects.toString(serviceUuid);
                    StringDecoder.decode("", '\u0006', '\u0003');
                    Objects.toString(characteristicUuid);
                    StringDecoder.decode("", '\u00e3', '\u0001');
                    Objects.toString(descriptorUuid);
                    callbacks.setServer(server);
                    BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(descriptorUuid, 17);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid, 20, 17);
                    characteristic.setWriteType(1);
                    characteristic.addDescriptor(descriptor);
                    BluetoothGattService serviceFactory = new BluetoothGattService(serviceUuid, 0);
                    serviceFactory.addCharacteristic(characteristic);
                    server.addService(serviceFactory);
                    // Wait until the callbacks report that the service has been added.
                    semaphore.acquire();
                }

                getObserver().onServerOpened();
                return true;
            }
            return false;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Handles subscription to notifications.
     *
     * @param bluetoothDevice     The subscribing device.
     * @param descriptor The descriptor used to subscribe.
     */
    public final void subscribe(final BluetoothDevice bluetoothDevice, final BluetoothGattDescriptor descriptor) {
        Intrinsics.checkParameterIsNotNull(bluetoothDevice, StringDecoder.decodeKeyed("", '*', '\u00f1', '\u0001'));
        Intrinsics.checkParameterIsNotNull(descriptor, StringDecoder.decode("", 's', '\u0005'));
        StringDecoder.decode("", ',', '\u0002');
        Connection current = getConnection(this);
        if ((Object) current instanceof Boolean) {
            boolean booleanValue = (Boolean) (Object) current;
            if (!booleanValue) {
                getLogger(this);
                StringDecoder.decode("", '\u00f6', '\u0003');
                return;
            }
            current = (Connection) (Object) Boolean.valueOf(booleanValue);
        } else if (!(current instanceof Connection)) {
            getLogger(this);
            StringDecoder.decode("", '\u00c6', '\u0005');
            return;
        }

        if (!Intrinsics.areEqual(bluetoothDevice.getAddress(), current.getDevice().getAddress())) {
            getLogger(this);
            new StringBuilder(StringDecoder.decode("", '\u00f2', '\0'));
            bluetoothDevice.getAddress();
            StringDecoder.decodeKeyed("", 'w', 'f', '\u0003');
            current.getDevice().getAddress();
            return;
        }

        current.getInfo().setSubscribed(true);
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        Intrinsics.checkExpressionValueIsNotNull(characteristic, StringDecoder.decode("", '\u00f3', '\u0002'));
        characteristicUuid = characteristic.getUuid();
        BluetoothGattCharacteristic characteristic2 = descriptor.getCharacteristic();
        Intrinsics.checkExpressionValueIsNotNull(characteristic2, StringDecoder.decodeKeyed("", 'l', '\u00c6', '\u0001'));
        BluetoothGattService service = characteristic2.getService();
        Intrinsics.checkExpressionValueIsNotNull(service, StringDecoder.decode("", '\u00af', '\u0001'));
        serviceUuid = service.getUuid();
        this.setState(SessionState.SUBSCRIBED);
        replaceConnection(current, bluetoothDevice);
    }

    /**
     * Handles un-subscription from notifications.
     *
     * @param bluetoothDevice The unsubscribing device.
     */
    public final void unsubscribe(final BluetoothDevice bluetoothDevice) {
        Intrinsics.checkParameterIsNotNull(bluetoothDevice, StringDecoder.decodeKeyed("", '\u00aa', '\u00d3', '\u0002'));
        StringDecoder.decode("", 'N', '\u0003');
        Connection current = getConnection(this);
        if ((Object) current instanceof Boolean) {
            boolean booleanValue = (Boolean) (Object) current;
            if (!booleanValue) {
                getLogger(this);
                StringDecoder.decode("", '\u00b6', '\u0001');
                return;
            }
            current = (Connection) (Object) Boolean.valueOf(booleanValue);
        } else if (!(current instanceof Connection)) {
            getLogger(this);
            StringDecoder.decode("", '\u00fd', '\0');
            return;
        }

        if (!Intrinsics.areEqual(bluetoothDevice.getAddress(), current.getDevice().getAddress())) {
            getLogger(this);
            new StringBuilder(StringDecoder.decodeKeyed("", '\u00f3', '\u001c', '\u0001'));
            bluetoothDevice.getAddress();
            StringDecoder.decode("", '\u00e5', '\0');
            current.getDevice().getAddress();
            return;
        }

        current.getInfo().setSubscribed(false);
        replaceConnection(current, bluetoothDevice);
        this.setState(SessionState.UNSUBSCRIBED);
    }

    /**
     * Transmit data to client Device using notifications.
     *
     * @param targetDeviceAddress String MAC address of the receiving device.
     * @param data Message data to be sent.
     */
    @Override
    public final boolean notifyDevice(String targetDeviceAddress, byte[] data) {
        Intrinsics.checkParameterIsNotNull(targetDeviceAddress, StringDecoder.decode("", '>', '\0'));
        Intrinsics.checkParameterIsNotNull(data, StringDecoder.decodeKeyed("", '2', '\u001a', '\u0001'));

        BluetoothGattServer bluetoothGattServer = this.gattServer;
        if (bluetoothGattServer != null) {
            final Connection connection = this.connection;
            if (connection != null
                    && Intrinsics.areEqual(connection.getInfo().address(), targetDeviceAddress)
                    && connection.getInfo().isSubscribed()) {
                BluetoothGattCharacteristic characteristic = bluetoothGattServer.getService(serviceUuid)
                        .getCharacteristic(characteristicUuid);
                Intrinsics.checkExpressionValueIsNotNull(characteristic, StringDecoder.decode("", '\u0005', '\u0001'));
                characteristic.setValue(data);
                return bluetoothGattServer.notifyCharacteristicChanged(connection.getDevice(), characteristic, false);
            }
        }
        return false;
    }

    /**
     * Sets maximum transmission unit for given connection.
     *
     * @param device Device to adjust MTU for.
     * @param mtu New MTU to use.
     */
    public final void setMtu(final BluetoothDevice device, final int mtu) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.decodeKeyed("", 'f', '\u00fa', '\0'));
        StringDecoder.decodeKeyed("", 'Q', '\u009b', '\u0003');
        Connection current = getConnection(this);
        if ((Object) current instanceof Boolean) {
            boolean booleanValue = (Boolean) (Object) current;
            if (!booleanValue) {
                getLogger(this);
                StringDecoder.decodeKeyed("", '\u0096', '\u00f8', '\u0002');
                return;
            }
            current = (Connection) (Object) Boolean.valueOf(booleanValue);
        } else if (!(current instanceof Connection)) {
            getLogger(this);
            StringDecoder.decode("", '\u00c5', '\0');
            return;
        }

        if (!Intrinsics.areEqual(device.getAddress(), current.getDevice().getAddress())) {
            getLogger(this);
            new StringBuilder(StringDecoder.decode("", '\u00e0', '\u0003'));
            device.getAddress();
            StringDecoder.decode("", ')', '\u0004');
            current.getDevice().getAddress();
            return;
        }

        replaceConnection(current, device);
        current.getSession().onMtuChanged(mtu);
    }

    /**
     * Prepare a message for sending once read request has been initiated.
     *
     * @param device Device that initiated the read request.
     */
    public final void prepareSend(final BluetoothDevice device) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.decodeKeyed("", '*', '^', '\u0002'));
        device.getAddress();
        StringDecoder.decode("", '\u00b5', '\u0001');
        Connection current = getConnection(this);
        if ((Object) current instanceof Boolean) {
            boolean booleanValue = (Boolean) (Object) current;
            if (!booleanValue) {
                getLogger(this);
                StringDecoder.decode("", 'v', '\u0005');
                return;
            }
            current = (Connection) (Object) Boolean.valueOf(booleanValue);
        } else if (!(current instanceof Connection)) {
            getLogger(this);
            StringDecoder.decode("", 'n', '\u0004');
            return;
        }

        if (!Intrinsics.areEqual(device.getAddress(), current.getDevice().getAddress())) {
            getLogger(this);
            new StringBuilder(StringDecoder.decodeKeyed("", ')', '1', '\u0003'));
            device.getAddress();
            StringDecoder.decode("", '\u00ea', '\0');
            current.getDevice().getAddress();
            return;
        }

        replaceConnection(current, device);
        GattCallbacks session = current.getSession();
        String deviceAddress = device.getAddress();
        Intrinsics.checkExpressionValueIsNotNull(deviceAddress, StringDecoder.decodeKeyed("", 'E', '\u0095', '\u0003'));
        this.transmit(session, deviceAddress);
    }

    /**
     * Handles disconnection of the given device: reports the closed session, closes it and
     * drops the current connection.
     * @param device - Device that changed connection state
     */
    public final void handleDisconnect(BluetoothDevice device) {
        Intrinsics.checkParameterIsNotNull(device, StringDecoder.decode("", '=', '\0'));
        StringDecoder.decodeKeyed("", '\u00f7', '\u009c', '\0');
        Connection current = getConnection(this);
        if ((Object) current instanceof Boolean) {
            boolean booleanValue = (Boolean) (Object) current;
            if (!booleanValue) {
                getLogger(this);
                StringDecoder.decodeKeyed("", 'm', '\u00a4', '\u0001');
                return;
            }
            current = (Connection) (Object) Boolean.valueOf(booleanValue);
        } else if (!(current instanceof Connection)) {
            getLogger(this);
            StringDecoder.decodeKeyed("", '\u00a8', '\u00d4', '\u0002');
            return;
        }

        if (!Intrinsics.areEqual(device.getAddress(), current.getDevice().getAddress())) {
            getLogger(this);
            new StringBuilder(StringDecoder.decode("", '\u0086', '\u0003'));
            device.getAddress();
            StringDecoder.decode("", 'U', '\u0001');
            current.getDevice().getAddress();
            return;
        }

        this.getObserver().onSessionClosed(current.getInfo(), state);
        current.getSession().release();
        this.setState(SessionState.DISCONNECTED);
        this.connection = null;
    }

    /**
     * Follows the connection state a reader reported: a connected reader gets a session, a disconnected one loses it.
     */
    public final void onConnectionStateChanged(BluetoothDevice device, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            connect(device);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            handleDisconnect(device);
        }
    }

    /**
     * Closes an active gatt server and removes all internal references to it.
     * @return whether server was closed successfully.
     */
    @Override
    public final boolean close() {
        final BluetoothGattServer gattServer = this.gattServer;
        if (gattServer != null) {
            new StringBuilder(StringDecoder.decodeKeyed("", '\u0086', 'r', '\u0001'));
            LoggingKt.toPaddedHex(gattServer.hashCode());
            gattServer.close();
            this.gattServer = null;
            this.callback = null;
            this.serviceUuid = null;
            this.characteristicUuid = null;
            getObserver().onServerClosed();
        }

        return true;
    }

    private Connection connection;

    private BluetoothGattServer gattServer;

    private ServerCallbacks callback;

    private UUID serviceUuid;

    private UUID characteristicUuid;

    private final Logger logger;

    // Returns the current connection if it belongs to the given device, otherwise runs the callback.
    private final Connection requireConnection(String method, BluetoothDevice device, Function0<Unit> closedCallback) {
        Connection current = getConnection(this);
        if ((Object) current instanceof Boolean) {
            boolean booleanValue = (Boolean) (Object) current;
            if (!booleanValue) {
                getLogger(this);
                StringDecoder.decode("", 'S', '\0');
                closedCallback.invoke();
                throw null;
            }
            current = (Connection) (Object) Boolean.valueOf(booleanValue);
        } else if (!(current instanceof Connection)) {
            getLogger(this);
            StringDecoder.decodeKeyed("", '#', '\u00ce', '\u0003');
            closedCallback.invoke();
            throw null;
        }
        if (Intrinsics.areEqual(device.getAddress(), current.getDevice().getAddress())) {
            return current;
        }
        getLogger(this);
        new StringBuilder(StringDecoder.decode("", '\u001a', '\u0003'));
        device.getAddress();
        StringDecoder.decode("", 'J', '\u0003');
        current.getDevice().getAddress();
        closedCallback.invoke();
        throw null;
    }

    private final void replaceConnection(Connection connection, BluetoothDevice device) {
        this.connection = Connection.copyWithDefaults(connection, null, device, null, 5, null);
    }

    /**
     * Active connection with a client device.
     */
    public static final class Connection {
        private final DeviceInfo info;
        private final BluetoothDevice device;
        private final GattCallbacks session;

        public Connection(DeviceInfo info, BluetoothDevice device, GattCallbacks session) {
            Intrinsics.checkParameterIsNotNull(info, StringDecoder.decode("", '\u00f3', '\u0005'));
            Intrinsics.checkParameterIsNotNull(device, StringDecoder.decode("", '\u00c0', '\u0001'));
            Intrinsics.checkParameterIsNotNull(session, StringDecoder.decodeKeyed("", '*', '3', '\u0002'));
            this.info = info;
            this.device = device;
            this.session = session;
        }

        // Copies the connection, taking the original value for every field whose bit is set in the mask.
        public static Connection copyWithDefaults(Connection connection, DeviceInfo info, BluetoothDevice device,
                GattCallbacks session, int mask, Object unused) {
            return connection.copy((mask & 1) != 0 ? connection.info : info,
                    (mask & 2) != 0 ? connection.device : device, (mask & 4) != 0 ? connection.session : session);
        }

        public final BluetoothDevice getDevice() {
            return device;
        }

        public final BluetoothDevice component2() {
            return device;
        }

        public final GattCallbacks getSession() {
            return session;
        }

        public final Connection copy(DeviceInfo info, BluetoothDevice device, GattCallbacks session) {
            Intrinsics.checkParameterIsNotNull(info, StringDecoder.decodeKeyed("", '|', 'G', '\u0001'));
            Intrinsics.checkParameterIsNotNull(device, StringDecoder.decode("", '\u00a0', '\0'));
            Intrinsics.checkParameterIsNotNull(session, StringDecoder.decode("", '7', '\u0005'));
            return new Connection(info, device, session);
        }

        public final DeviceInfo component1() {
            return info;
        }

        public final GattCallbacks component3() {
            return session;
        }

        public final DeviceInfo getInfo() {
            return info;
        }

        @Override
        public final boolean equals(Object o) {
            if (this != o) {
                if (o instanceof Connection) {
                    Connection other = (Connection) o;
                    if (Intrinsics.areEqual(info, other.info)
                            && Intrinsics.areEqual(device, other.device)
                            && Intrinsics.areEqual(session, other.session)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            DeviceInfo info = this.info;
            int result = (info != null ? info.hashCode() : 0) * 31;
            BluetoothDevice device = this.device;
            int result1 = (result + (device != null ? device.hashCode() : 0)) * 31;
            GattCallbacks session = this.session;
            return result1 + (session != null ? session.hashCode() : 0);
        }

        @Override
        public final String toString() {
            return new StringBuilder(StringDecoder.decodeKeyed("", 'L', '\u00cc', '\u0001'))
                    .append(info)
                    .append(StringDecoder.decodeKeyed("", '\u00d4', 'g', '\u0003'))
                    .append(device)
                    .append(StringDecoder.decodeKeyed("", '\u00dc', '\u00d7', '\u0002'))
                    .append(session)
                    .append(StringDecoder.decodeKeyed("", 'H', '6', '\0'))
                    .toString();
        }
    }
}
