package app.ble;

/** Tries again to start scanning, with one retry less. */
public final class ScanRetryTask implements Runnable {
    private final ReaderConnectionImpl connection;
    private final int retries;

    public ScanRetryTask(ReaderConnectionImpl connection, int retries) {
        this.connection = connection;
        this.retries = retries;
    }

    @Override
    public void run() {
        ReaderConnectionImpl.access$scheduleScan(connection, retries - 1);
    }
}
