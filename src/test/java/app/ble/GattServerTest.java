/*
 * Runs the phone's GATT server under Robolectric's Bluetooth shadows through one full exchange.
 * The test opens the server, confirms the service registration itself, connects a reader,
 * subscribes it to notifications and writes one command. All server work is posted to the main
 * looper, so each step is followed by idling that looper. The command reaches the session
 * callback, and its answer comes back as the characteristic value.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.ble.SessionState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGattServer;

/** The phone as GATT server: a reader connects, subscribes, writes a command and gets the answer notified. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GattServerTest {

    /**
     * Templates for the service and characteristic UUIDs. The test finds both under these
     * templates with the trailing 0 replaced by the profile's one index, 1.
     */
    private static final String SERVICE = "00009800-0000-1000-8000-00177a000000";
    private static final String CHARACTERISTIC = "00009810-0000-1000-8000-00177a000000";
    /**
     * Standard Client Characteristic Configuration Descriptor that a reader writes to subscribe.
     */
    private static final String CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Session states in the order the server reported them, and every APDU passed to the secure
     * channel.
     */
    private final List<SessionState> states = new ArrayList<>();
    private final List<byte[]> commands = new ArrayList<>();

    @Test
    public void readerCommandAnsweredByNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Handler main = new Handler(Looper.getMainLooper());
        // Scheduler backed by the main looper, so nothing runs until the test idles that looper.
        BleScheduler scheduler = new BleScheduler() {
            public boolean post(Runnable task) { return main.post(task); }
            public boolean postDelayed(Runnable task, long delay) { return main.postDelayed(task, delay); }
            public void removeCallbacks(Runnable task) { main.removeCallbacks(task); }
        };
        SessionCallback secure = new SessionCallback() {
            public byte[] reset() { return new byte[0]; }
            // Records each APDU and always answers with the same four bytes, which the test looks
            // for in the notified value.
            public byte[] transmit(byte[] apdu) { commands.add(apdu); return new byte[] {0x6A, (byte) 0x82, (byte) 0x90, 0x00}; }
            public void close() { }
        };
        ResponseListener listener = new ResponseListener() {
            public void onResponseReceived(byte[] response) { }
            public void onFragmentReceived(byte[] fragment) { }
            public void onFragmentSent(byte[] fragment) { }
            public void onSessionTimeout(SessionTimeoutSource source, long timeout) { }
        };
        BleSettings observer = new BleSettings() {
            public GattCallbacks createSession(DeviceInfo device) { return new GattCallbacks(listener, scheduler, secure, false); }
            public void onStateChanged(SessionState state) { states.add(state); }
            public void onServerOpened() { }
            public void onServerClosed() { }
            public void onSessionClosed(DeviceInfo device, SessionState lastState) { }
            public void onDisconnected() { }
        };
        ServiceProfile profile = new ServiceProfile() {
            public List<Integer> getServiceIndexes() { return Collections.singletonList(1); }
            public String getServiceUuidTemplate() { return SERVICE; }
            public String getCharacteristicUuidTemplate() { return CHARACTERISTIC; }
            public String getDescriptorUuid() { return CCCD; }
        };
        // open() blocks until each service is reported added, so it runs on its own thread.
        // Meanwhile the test reads the private gattServer field by reflection and waits until it
        // is set.
        BaseGattServer server = new GattServerFactory().create(scheduler, app, observer, profile);

        // open() waits for each service to be reported added; the shadow does not report it, the test does.
        boolean[] opened = new boolean[1];
        Thread opener = new Thread(() -> opened[0] = server.open());
        opener.start();
        Field field = BleGattServer.class.getDeclaredField("gattServer");
        field.setAccessible(true);
        BluetoothGattServer gatt = null;
        // Polls up to 100 times at 20 ms, about 2 s, for the platform server and then for its
        // registered service.
        for (int i = 0; i < 100 && gatt == null; i++) {
            Thread.sleep(20);
            gatt = (BluetoothGattServer) field.get(server);
        }
        ShadowBluetoothGattServer shadow = shadowOf(gatt);
        for (int i = 0; i < 100 && gatt.getServices().isEmpty(); i++) Thread.sleep(20);
        BluetoothGattService service = gatt.getService(UUID.fromString("00009800-0000-1000-8000-00177a000001"));
        // Status 0 is success. Without this call open() would keep waiting and opened[0] would
        // stay false.
        shadow.getGattServerCallback().onServiceAdded(0, service);
        opener.join(2000);
        assertTrue(opened[0]);

        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The connection callback is posted to the main looper, so idling runs it and the session
        // is created.
        shadow.notifyConnection(reader);
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("00009810-0000-1000-8000-00177a000001"));
        BluetoothGattDescriptor cccd = characteristic.getDescriptor(UUID.fromString(CCCD));
        // Writes the enable-notification value to the descriptor with responseNeeded set, which
        // moves the session to SUBSCRIBED.
        shadow.getGattServerCallback().onDescriptorWriteRequest(reader, 1, cccd, false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        shadowOf(Looper.getMainLooper()).idle();

        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x01, 0x01};
        // The written chunk is a leading 0 followed by the command, so it is one byte longer than
        // the APDU.
        byte[] chunk = new byte[select.length + 1];
        System.arraycopy(select, 0, chunk, 1, select.length);
        shadow.notifyOnCharacteristicWriteRequest(reader, 2, characteristic, false, true, 0, chunk);
        shadowOf(Looper.getMainLooper()).idle();

        // The leading byte is removed before the command reaches transmit, and the answer is
        // notified with a leading 0 in front of the four-byte response.
        assertArrayEquals(select, commands.get(0));
        assertArrayEquals(new byte[] {0, 0x6A, (byte) 0x82, (byte) 0x90, 0x00}, characteristic.getValue());
        // One response for each of the two requests sent with responseNeeded set: the descriptor
        // write and the command write.
        assertEquals(2, shadow.getResponses().size());
        // containsAll checks only that these states were reached, not their order.
        assertTrue(states.containsAll(List.of(SessionState.CONNECTED, SessionState.SUBSCRIBED, SessionState.TRANSMIT)));
    }
}
