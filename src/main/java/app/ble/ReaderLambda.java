package app.ble;

import unnamed.go0;
import unnamed.st;
import unnamed.zm;

public final class ReaderLambda extends st implements zm {
    public final KeyScanService service;

    public ReaderLambda(KeyScanService keyScanService) {
        super(0);
        this.service = keyScanService;
    }

    @Override // unnamed.zm
    public final Object invoke() {
        dispatch();
        return go0.a;
    }

    public final void dispatch() {
        HandlerThreadWrapper keyStore
 = KeyScanService.getKeyStore(this.service);
        if (keyStore != null) {
            keyStore.submit(new KeyRepositoryTask(keyStore));
        }
    }
}
