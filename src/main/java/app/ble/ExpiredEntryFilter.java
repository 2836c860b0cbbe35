package app.ble;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import unnamed.st;

public final class ExpiredEntryFilter extends st implements Function1 {
    public final DeviceRegistry
 cache;
    public final long expiryNanos;

    public ExpiredEntryFilter(DeviceRegistry
 tracker, long expiryNanos) {
        super(1);
        cache = tracker;
        this.expiryNanos = expiryNanos;
    }

    // Entries whose last timestamp is older than the cutoff are dropped and reported to the listener.
    public final boolean evictIfExpired(Map.Entry entry) {
        Intrinsics.checkParameterIsNotNull(entry, StringDecoder.decode("", '\u00bf', '\u0003'));
        ScannedDevice scannedDevice = (ScannedDevice) entry.getValue();
        long expiryNanos = this.expiryNanos;
        Intrinsics.checkExpressionValueIsNotNull(scannedDevice, StringDecoder.decode("", '\u008d', '\u00ce', '\u0000'));
        if (expiryNanos > scannedDevice.getFilteredSignal().getTimestamp()) {
            DeviceRegistry.access$getLog$p(cache);
            AdvertisementInfo advertisementData = scannedDevice.getAdvertisement().getInfo();
            Intrinsics.checkExpressionValueIsNotNull(advertisementData, StringDecoder.decode("", '\u0097', '\u0000'));
            if (advertisementData.isConnectable()) {
                DeviceRegistry tracker = cache;
                DeviceRegistry.access$setConnectedCount$p(tracker, DeviceRegistry.access$getConnectedCount$p(tracker) - 1);
                if (DeviceRegistry.access$getConnectedCount$p(cache) <= 0) {
                    DeviceRegistry.access$getLog$p(cache);
                    DeviceRegistry.access$getNotifier$p(cache).onScanReset();
                }
            }
            DeviceRegistry.access$getListener$p(cache).onReaderDisappeared(cache.attachDevice(scannedDevice));
            return true;
        }
        return false;
    }

    @Override
    public final Object invoke(Object o) {
        return evictIfExpired((Map.Entry) o);
    }
}
