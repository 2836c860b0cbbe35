package unnamed;

import android.location.Location;

import com.brivono.fs.trframework.BrokerCommand;
import com.brivono.fs.trframework.BrokerPeripheral;
import com.brivono.fs.trframework.TRError;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The summary of one broker session, filled by BrokerSession while it runs and stored as a
 * tracking record when it ends.
 */
public class BrokerEvent {
    public ConnectionConfig config;
    public BrokerCommand command;
    public BrokerPeripheral peripheral;
    public String peripheralAddress;
    public String peripheralId;
    public Long permissionId;
    public TimingTracker timing;

    /** 0 on success, else the session's error code (0x9000 + lock status for lock errors). */
    public int exitCode;
    public TRError error;
    public int lastCommandCode;
    public OperationResult disconnectResult, serviceResult, charNotifyResult, teardownResult;
    public byte[] endFrame;

    // Fields of the lock's StartConnection and ObtainKeyExecute replies.
    public byte[] rawReply;
    public byte[] extraBytes;
    public short hardwareVersion;
    public short firmwareVersion;
    public long serialNumberValue;
    /** The lock's system code (read from the StartConnection reply). */
    public long bootCounter;
    public int flagsLow, flagsHigh;
    public int connectionFlags;
    public long referenceTime;
    public long brokerReferenceTime;
    public long connectedAtMillis;
    public double adjustedTicks;

    // Reported with the tracking record; nothing in the session measures them.
    public byte[] batteryStatus;
    public String logTag;
    public String hostSessionId;
    public Location location;

    private final ArrayList<String> retryErrors = new ArrayList<>();

    public void initialize() {
        timing = new TimingTracker();
        timing.startTotal();
        timing.startSession();
        exitCode = 0;
        error = null;
        retryErrors.clear();
    }

    /** Keeps the failed attempt's code among the retry errors and clears it for the next attempt. */
    public void resetForRestart() {
        retryErrors.add(String.format(Locale.US, "%X", exitCode));
        exitCode = 0;
        error = null;
        disconnectResult = serviceResult = charNotifyResult = teardownResult = null;
    }

    public void finalizeSummary() {
        timing.resetAll();
    }

    /** Drops the raw reply buffers once the summary is final. */
    public void release() {
        rawReply = null;
        extraBytes = null;
    }

    public ArrayList<String> getRetryErrors() { return retryErrors; }
}
