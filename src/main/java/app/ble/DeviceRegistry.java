/*
 * Keeps the devices seen while scanning in a synchronized, insertion-ordered map keyed by address.
 * Each scan event passes through addOrUpdate, which creates or refreshes the device, keeps a count
 * of devices that were connectable when first created, and reports range and scan-cycle changes to
 * a ScanCycleListener and appear or update events to a ScanControlListener. removeExpired drops
 * entries older than the configured scan timeout. A RepeatingTimer built around a DeviceStore,
 * which is tied back to this registry through an ExpiryRemover, runs at the cleanup interval and
 * is reset by start and stop. Subclasses decide how devices are created and what object the
 * listeners see.
 */
package app.ble;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class DeviceRegistry<T extends ScannedDevice> {
    private final ScanConfiguration config;
    private final Map<String, T> devices;
    private final DeviceStore<T> deviceStore;
    private final VendorData vendorData;
    private final RepeatingTimer<?> cleaner;
    private final ScanCycleListener notifier;
    private final ScanControlListener listener;
    private final Logger log;
    // Number of known devices whose advertisement is connectable
    private int connectedCount;

    public abstract T createDevice(String address, ScanTarget vendorInfo);
    public abstract T attachDevice(T device);
    public DeviceRegistry(ScanConfiguration config, BleScheduler bleScheduler, ScanControlListener deviceListener, ScanCycleListener deviceNotifier) {
        this.config = config;
        this.listener = deviceListener;
        this.notifier = deviceNotifier;
        Logger logger = LoggerFactory.getLogger(DeviceRegistry.class);
        this.log = logger;
        // Each single map call is synchronized, and iteration follows insertion order.
        this.devices = Collections.synchronizedMap(new LinkedHashMap<>());
        ExpiryRemover registryCallback = new ExpiryRemover(this);
        this.deviceStore = new DeviceStore<>(this.devices, registryCallback);
        long scanCleanupInterval = config.scanCleanupInterval();
        // The timer runs the device store at the configured cleanup interval.
        this.cleaner = new RepeatingTimer<>(bleScheduler, this.deviceStore, scanCleanupInterval);
        this.vendorData = new VendorData(config.defaultAdvertisementVendorData());
    }

    private final boolean hasDevices() {
        return !this.devices.isEmpty();
    }

    private final List<T> copyDevices() {
        // Returns a new list ordered by FilteredSignalComparator, so callers cannot change the map
        // through it.
        return CollectionsKt.sortedWith(this.devices.values(), new FilteredSignalComparator<>());
    }

    private final void stopCleanup() {
        this.cleaner.stop();
    }

    /**
     * Linear scan with a case-insensitive address match, unlike addOrUpdate's exact key lookup.
     * For example, "aa:bb" finds a device stored under "AA:BB". The first match in insertion order
     * wins; null means no device matched.
     */
    public final T findByAddress(String address) {
        Iterator<T> iterator = this.devices.values().iterator();

        Object found;
        while (true) {
            if (iterator.hasNext()) {
                Object element = iterator.next();
                T it = (T) element;
                if (!StringsKt.equals(it.address(), address, true)) {
                    continue;
                }

                found = element;
                break;
            }

            found = null;
            break;
        }

        return (T) found;
    }

    /**
     * Resets the timer before stopping it, and leaves the known devices in place.
     */
    public void stop() {
        this.cleaner.reset();
        this.stopCleanup();
    }

    /**
     * Resets the connectable count along with the map, and fires no listener callbacks.
     */
    public void clear() {
        this.devices.clear();
        this.connectedCount = 0;
    }

    public final List<T> getDevices() {
        return this.copyDevices();
    }

    public void start() {
        this.cleaner.reset();
    }

    /**
     * Emptiness is captured before insertion, so onReadersInRange fires only for the first device
     * after an empty map. Connectability is read from the newly created device before updateFrom,
     * and known devices are never recounted. Each event then ends with onScanTick if any
     * connectable device was counted, or onScanCycleEnd otherwise. Example: in an empty registry,
     * a new connectable device raises the count from 0 to 1, then triggers onReadersInRange,
     * onScanTick and onReaderAppeared. The map keeps the created object, while the caller and the
     * listener get attachDevice's result.
     */
    public final T addOrUpdate(ScanEvent event) {
        boolean wasEmpty = this.devices.isEmpty();
        String address = event.getAddress();
        ScanTarget vendorInfo = this.vendorData.lookupVendor(event.getManufacturerData());
        boolean isNew = false;
        Map<String, T> devices = this.devices;
        T it = devices.get(address);
        if (it == null) {
            isNew = true;
            it = this.createDevice(address, vendorInfo);
            AdvertisementInfo info = it.getAdvertisement().getInfo();
            if (info.isConnectable()) {
                ++this.connectedCount;
            }

            devices.put(address, it);
        }

        it.updateFrom(event, vendorInfo, this.config.rssiSensitivity());
        if (wasEmpty) {
            this.notifier.onReadersInRange();
        }

        if (this.connectedCount > 0) {
            this.notifier.onScanTick();
        } else {
            this.notifier.onScanCycleEnd();
        }

        T attached = this.attachDevice(it);
        ScanControlListener listener = this.listener;
        if (isNew) {
            listener.onReaderAppeared(attached);
        } else {
            listener.onReaderUpdated(attached);
        }

        return attached;
    }

    public final void removeExpired(long now) {
        boolean wasEmpty = this.devices.isEmpty();
        // Entries are judged against now minus the scan timeout. For example, now 10000 and a
        // timeout of 3000 give a cutoff of 7000, and ExpiredEntryFilter decides which entries fall
        // before it.
        long cutoff = now - this.config.scanTimeout();
        CollectionsKt.removeAll(
this.devices.entrySet(), new ExpiredEntryFilter(this, cutoff));
        // onNoReadersInRange fires only when this pass empties a map that was not empty.
        if (this.devices.isEmpty() && !wasEmpty) {
            this.notifier.onNoReadersInRange();
        }

    }

    /**
     * Static accessors give other classes access to the private listener, notifier, logger and
     * connectable count.
     */
    public static final ScanControlListener access$getListener$p(DeviceRegistry $this) {
        return $this.listener;
    }

    public static final void access$setConnectedCount$p(DeviceRegistry $this, int connectedCount) {
        $this.connectedCount = connectedCount;
    }

    public static final Logger access$getLog$p(DeviceRegistry $this) {
        return $this.log;
    }

    public static final ScanCycleListener access$getNotifier$p(DeviceRegistry $this) {
        return $this.notifier;
    }

    public static final int access$getConnectedCount$p(DeviceRegistry $this) {
        return $this.connectedCount;
    }
}
