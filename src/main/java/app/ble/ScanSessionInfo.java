package app.ble;

import java.util.UUID;

/**
 * One peripheral session: its id, its parameters, the reader it is with and its sequence number.
 */
public final class ScanSessionInfo {

    private final UUID id;
    private final ScanParameters parameters;
    private final String readerName;
    private final int sequence;

    public ScanSessionInfo(UUID id, ScanParameters parameters, String readerName, int sequence) {
        this.id = id;
        this.parameters = parameters;
        this.readerName = readerName;
        this.sequence = sequence;
    }
}
