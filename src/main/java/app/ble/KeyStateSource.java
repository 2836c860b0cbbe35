package app.ble;

/**
 * Persisted key state: saved when it changed, loaded back as a snapshot.
 */
public interface KeyStateSource {

    /** Saves the key parts if they differ from the last saved ones; true when saved. */
    boolean refresh(byte[][] parts);

    void reset();

    KeySnapshot loadSnapshot();
}
