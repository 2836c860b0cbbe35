/*
 * A Kotlin no-argument function bound to a KeyScanService. Invoking it looks up the service's key
 * store handler, submits a KeyRepositoryTask built from that same handler, and returns Unit.
 */
package app.ble;

import kotlin.Unit;
import unnamed.st;
import kotlin.jvm.functions.Function0;

public final class ReaderLambda extends st implements Function0 {
    public final KeyScanService service;

    public ReaderLambda(KeyScanService keyScanService) {
        super(0);
        this.service = keyScanService;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        dispatch();
        return Unit.INSTANCE;
    }

    public final void dispatch() {
        HandlerThreadWrapper keyStore
 = KeyScanService.getKeyStore(this.service);
        // When the service has no handler, nothing is queued.
        if (keyStore != null) {
            keyStore.submit(new KeyRepositoryTask(keyStore));
        }
    }
}
