/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.ble;

import app.ble.ResponseFrame;
import app.ble.SessionTimeoutSource;

import java.util.ArrayList;
import java.util.List;

/** Record of one BLE session with a reader: what happened and how the opening ended. */
public class BleSessionReport {
    private final OpeningTriggerAction action;
    private final List<String> events = new ArrayList<>();
    private final long startedAt = System.currentTimeMillis();
    private OpeningStatus openingStatus;
    private int bytesSent;
    private int bytesReceived;
    private boolean closed;

    public BleSessionReport(OpeningTriggerAction action) {
        this.action = action;
    }

    public void onConnect(int attemptsLeft) {
        events.add("connected, attempts left " + attemptsLeft);
    }

    public void logEvent(String event) {
        events.add(event);
    }

    public void sendingFragment(byte[] fragment) {
        bytesSent += fragment.length;
    }

    public void fragmentReceived(byte[] fragment) {
        bytesReceived += fragment.length;
    }

    public void onEotReceived(ResponseFrame frame) {
        openingStatus = frame.getStatus();
        events.add("end of transmission: " + openingStatus);
    }

    public void onTimeout(SessionTimeoutSource source) {
        openingStatus = OpeningStatus.TIMED_OUT;
        events.add("timeout: " + source);
    }

    public void onDisconnect(SessionState state) {
        events.add("disconnected in " + state);
    }

    public void onClose() {
        closed = true;
    }

    public void onClose(OpeningStatus status) {
        openingStatus = status;
        closed = true;
    }

    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    public OpeningTriggerAction getAction() {
        return action;
    }

    public List<String> getEvents() {
        return events;
    }

    public long getDurationMillis() {
        return System.currentTimeMillis() - startedAt;
    }

    public boolean isClosed() {
        return closed;
    }

    public int getBytesSent() {
        return bytesSent;
    }

    public int getBytesReceived() {
        return bytesReceived;
    }
}
