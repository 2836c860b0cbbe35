// Stand-in for the Onity lock (the TR "broker" device), which cannot be had: it advertises through
// Robolectric's BLE scanner shadow and answers as a GATT peer behind Robolectric's BluetoothGatt
// shadow. It keeps its own state (serial, system code, kpin, guest PIN, clock, opens) and runs the
// session protocol: chunked frames, AES-OFB after StartConnection, StartConnection ... ObtainKeyExecute,
// WriteRtc and CloseConnection.
package com.brivono.fs.trframework;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import unnamed.CryptoUtils;

public final class LockPeer {
    final BluetoothDevice device;
    final long serial, systemCode;
    final byte[] kpin, pdaKey;
    final String guestPin;
    boolean clockValid;
    int opens;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic txBuffer;
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
    private int rxMask;
    private boolean encrypted;
    private byte[] key, iv, rtcKey;

    public LockPeer(String address, long serial, long systemCode, byte[] kpin, byte[] pdaKey, String guestPin, boolean clockValid) {
        this.serial = serial;
        this.systemCode = systemCode;
        this.kpin = kpin;
        this.pdaKey = pdaKey;
        this.guestPin = guestPin;
        this.clockValid = clockValid;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    /** The advertisement: 16-bit service FEA7, name "serial.systemCode(hex)", manufacturer data with a broker info element. */
    byte[] advertisement() {
        byte[] name = String.format("%d.%08X", serial, systemCode).getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[]{2, 1, 6, 3, 3, (byte) 0xA7, (byte) 0xFE}, 0, 7);
        ad.write(name.length + 1);
        ad.write(9);
        ad.write(name, 0, name.length);
        byte[] mfg = {(byte) 0xFF, 0x00, 0x01, 7, 1, (byte) serial, (byte) (serial >> 8), (byte) (serial >> 16), (byte) (serial >> 24), 0, 1};
        ad.write(mfg.length);
        ad.write(mfg, 0, mfg.length);
        return ad.toByteArray();
    }

    /** One advertisement as a scan result. */
    public ScanResult scanResult(int rssi) throws Exception {
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) advertisement());
        return new ScanResult(device, record, rssi, System.nanoTime());
    }

    /** Sends one advertisement to every active scan. */
    public void advertise(int rssi) throws Exception {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams p : scanner.getActiveScans()) {
            ScanCallback cb = p.scanCallback();
            if (cb != null) {
                cb.onScanResult(1, scanResult(rssi));
            }
        }
    }

    private static BluetoothGattCharacteristic ch(BluetoothGattService s, UUID u, int props) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(u, props, BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(c);
        return c;
    }

    private void attach(BluetoothGatt g) {
        gatt = g;
        ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattService s = new BluetoothGattService(BrokerSession.brokerServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        ch(s, BrokerSession.transmitCharUuid, write);
        ch(s, BrokerSession.requestCharUuid, write);
        ch(s, BrokerSession.timeoutCharUuid, write);
        txBuffer = ch(s, BrokerSession.txBufferCharUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattCharacteristic data = ch(s, BrokerSession.dataCharUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        sg.allowCharacteristicNotification(txBuffer);
        sg.allowCharacteristicNotification(data);
        sg.addDiscoverableService(s);
        new Handler(Looper.getMainLooper()).post(() -> {
            app = sg.getGattCallback();
            sg.setGattCallback(new BluetoothGattCallback() {
                @Override public void onConnectionStateChange(BluetoothGatt g2, int st, int ns) { app.onConnectionStateChange(g2, st, ns); }
                @Override public void onServicesDiscovered(BluetoothGatt g2, int st) { app.onServicesDiscovered(g2, st); }
                @Override public void onDescriptorWrite(BluetoothGatt g2, BluetoothGattDescriptor d, int st) { app.onDescriptorWrite(g2, d, st); }
                @Override public void onReadRemoteRssi(BluetoothGatt g2, int r, int st) { app.onReadRemoteRssi(g2, r, st); }
                @Override public void onCharacteristicWrite(BluetoothGatt g2, BluetoothGattCharacteristic c, int st) {
                    if (BrokerSession.transmitCharUuid.equals(c.getUuid())) {
                        receiveChunk(c.getValue());
                    }
                    app.onCharacteristicWrite(g2, c, st);
                }
            });
            g.connect();
        });
    }

    private void receiveChunk(byte[] chunk) {
        int len = (chunk[0] & 0xFF) | (chunk[1] & 0x0F) << 8, idx = (chunk[1] & 0xF0) >> 4;
        if (idx == 0) {
            rx.reset();
            rxMask = 0;
        }
        rx.write(chunk, 2, chunk.length - 2);
        rxMask |= 1 << idx;
        if (rx.size() >= len) {
            byte[] frame = rx.toByteArray();
            rx.reset();
            byte[] reply = answer(encrypted ? CryptoUtils.ofbEncrypt(key, iv, frame, frame.length) : frame);
            byte[] out = encrypted && reply[0] != 0x30 ? CryptoUtils.ofbDecrypt(key, iv, reply, reply.length) : reply;
            if (reply[0] == 0x30 && reply[1] == 0) {
                encrypted = true;
            }
            if (reply[0] == 0x35) {
                encrypted = false;
            }
            new Handler(Looper.getMainLooper()).post(() -> send(out));
        }
    }

    private void send(byte[] frame) {
        for (int i = 0; i * 18 < frame.length; i++) {
            int n = Math.min(18, frame.length - i * 18);
            byte[] chunk = new byte[n + 2];
            chunk[0] = (byte) frame.length;
            chunk[1] = (byte) ((frame.length >> 8 & 0x0F) | i << 4);
            System.arraycopy(frame, i * 18, chunk, 2, n);
            txBuffer.setValue(chunk);
            app.onCharacteristicChanged(gatt, txBuffer);
        }
    }

    private static void be32(byte[] b, int at, long v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (24 - 8 * i));
        }
    }

    /** One decrypted command frame in, one reply frame out: [command][status][data], or [command|0x80][status] on refusal. */
    private byte[] answer(byte[] f) {
        int cmd = f[0] & 0xFF;
        switch (cmd) {
            case 0x30: {
                if (f[1] != 6 || !Arrays.equals(Arrays.copyOfRange(f, 2, 18), kpin) || !Arrays.equals(Arrays.copyOfRange(f, 18, 36), pdaKey)) {
                    return new byte[]{(byte) 0xB0, 0x02};
                }
                byte[] r = new byte[50];
                r[0] = 0x30;
                r[3] = 1;
                r[4] = 3;
                be32(r, 5, serial);
                be32(r, 9, systemCode);
                rtcKey = CryptoUtils.generateRandomBytes(16);
                System.arraycopy(rtcKey, 0, r, 34, 16);
                byte[] mask = "Enc Key1Enc Key2".getBytes(StandardCharsets.UTF_8);
                key = new byte[16];
                for (int i = 0; i < 16; i++) {
                    key[i] = (byte) (kpin[i] ^ mask[i]);
                }
                iv = rtcKey.clone();
                return r;
            }
            case 0x31:
                return new byte[]{(byte) 0xB1, 0};
            case 0x32: {
                byte[] r = new byte[6];
                r[0] = 0x32;
                be32(r, 2, 0x100);
                return r;
            }
            case 0x4A: {
                byte[] expected = CryptoUtils.deriveIvBlock(kpin, rtcKey, guestPin);
                return Arrays.equals(Arrays.copyOfRange(f, 1, 17), expected) ? new byte[]{0x4A, 0} : new byte[]{(byte) 0xCA, 0x03};
            }
            case 0x4B: {
                boolean ok = f.length >= 9 && (f[3] & 0xFF) == 52 && ((f[5] & 0xFFL) << 24 | (f[6] & 0xFFL) << 16 | (f[7] & 0xFFL) << 8 | (f[8] & 0xFFL)) == serial;
                return ok ? new byte[]{0x4B, 0} : new byte[]{(byte) 0xCB, 0x05};
            }
            case 0x4C:
                if (!clockValid) {
                    return new byte[]{(byte) 0xCC, 0x27};
                }
                opens++;
                long t = System.currentTimeMillis() / 1000;
                return new byte[]{0x4C, 0, (byte) t, (byte) (t >> 8), (byte) (t >> 16), (byte) (t >> 24), 0, 0};
            case 0x49:
                clockValid = true;
                return new byte[]{0x49, 0};
            case 0x35:
                return new byte[]{0x35, 0};
            default:
                return new byte[]{(byte) (cmd | 0x80), 0x01};
        }
    }
}
