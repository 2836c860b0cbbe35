/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import app.ble.OpeningFlag;
import app.ble.TriggerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The root trigger: asks each configured trigger about a scanned reader and hands openings to the scanner. */
public class OpeningTriggerMediator implements OpeningTrigger {
    private final List<OpeningTrigger> triggers;
    private final RssiSensitivity sensitivity;
    private BleScanner scanner;
    private boolean started;
    private boolean readersInRange;

    public OpeningTriggerMediator(OpeningTrigger[] triggers, RssiSensitivity sensitivity) {
        this.triggers = new ArrayList<>(Arrays.asList(triggers));
        this.sensitivity = sensitivity;
    }

    public synchronized void create(BleScanner scanner) {
        this.scanner = scanner;
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    public void readersInRange() {
        readersInRange = true;
    }

    public void noReadersInRange() {
        readersInRange = false;
    }

    public boolean hasReadersInRange() {
        return readersInRange;
    }

    /** The first trigger that opens the reader decides; a stopped mediator opens nothing. */
    public synchronized TriggerConfig onScanReceivedInternal(Context context, Reader reader) {
        for (OpeningTrigger trigger : started ? triggers : new ArrayList<OpeningTrigger>()) {
            OpeningTriggerAction action = trigger.onScanReceived(reader, sensitivity);
            if (action != null) {
                return new TriggerConfig(flagFor(trigger.getConnectionMode()), action, reader);
            }
        }
        return new TriggerConfig(OpeningFlag.NO_OPENING, OpeningTriggerAction.none(reader), reader);
    }

    private static OpeningFlag flagFor(ConnectionMode mode) {
        return mode == ConnectionMode.NETWORK_ONLY ? OpeningFlag.NETWORK_OPENING_TRIGGERED : OpeningFlag.BLE_OPENING;
    }

    @Override
    public synchronized OpeningTriggerAction onScanReceived(Reader reader, RssiSensitivity sensitivity) {
        for (OpeningTrigger trigger : triggers) {
            OpeningTriggerAction action = trigger.onScanReceived(reader, sensitivity);
            if (action != null) {
                return action;
            }
        }
        return null;
    }

    @Override
    public synchronized void sessionFinished(String readerAddress, OpeningStatus status, OpeningType openingType) {
        for (OpeningTrigger trigger : triggers) {
            trigger.sessionFinished(readerAddress, status, openingType);
        }
    }

    public synchronized List<Reader> listReaders() {
        return scanner == null ? new ArrayList<>() : scanner.listReaders();
    }

    public synchronized void openReader(Reader reader, OpeningType openingType) {
        if (scanner != null) {
            scanner.open(reader, openingType);
        }
    }

    @Override
    public ConnectionMode getConnectionMode() {
        return ConnectionMode.BLE_ONLY;
    }

    @Override
    public NetworkCondition getNetworkCondition() {
        return null;
    }

    @Override
    public boolean failedNetworkShouldFallbackToBle() {
        return true;
    }
}
