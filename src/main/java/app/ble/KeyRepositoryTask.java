package app.ble;

/** Ends the BLE thread once the work posted before it is done. */
public final class KeyRepositoryTask implements Runnable {
    private final HandlerThreadWrapper keyStore;

    public KeyRepositoryTask(HandlerThreadWrapper keyStore) {
        this.keyStore = keyStore;
    }

    @Override
    public void run() {
        keyStore.quit();
    }
}
