package app.ble;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator;


import unnamed.NullChecks;

public final class FilteredReaderFactory extends DeviceRegistry<Reader> {
    private final SignalFilterCreator filterCreator;

    public FilteredReaderFactory(ScanConfiguration scanSource, BleScheduler bleScheduler, ScanControlListener deviceCache, ScanCycleListener deviceCallbacks, SignalFilterCreator signalFilterCreator) {
        super(scanSource, bleScheduler, deviceCache, deviceCallbacks);
        NullChecks.requireParameter(scanSource, StringDecoder.decode("", '\u00e2', '\u0003'));
        NullChecks.requireParameter(bleScheduler, StringDecoder.decodeKeyed("", 'j', '\u008b', '\0'));
        NullChecks.requireParameter(deviceCache, StringDecoder.decodeKeyed("", 'q', '\n', '\u0002'));
        NullChecks.requireParameter(deviceCallbacks, StringDecoder.decode("", 'k', '\u0003'));
        NullChecks.requireParameter(signalFilterCreator, StringDecoder.decodeKeyed("", '\u0097', '\u00d8', '\u0002'));
        this.filterCreator = signalFilterCreator;
    }

    @Override
    public final FilteredReader createDevice(String addr, ScanTarget descriptor) {
        NullChecks.requireParameter(addr, StringDecoder.decode("", '@', '\u0005'));
        NullChecks.requireParameter(descriptor,
                StringDecoder.decode("", '\u0098',
                '\u0004'));
        return new FilteredReader(addr, descriptor.getPayload(), descriptor, this.filterCreator.createFilter(addr));
    }

    @Override
    public final Reader attachDevice(Reader reader) {
        NullChecks.requireParameter(reader, StringDecoder.decode("", '\u00da', '\u0002'));
        PlainReader unwrapped = ((FilteredReader) reader).toPlainReader();
        NullChecks.requireValue(unwrapped,
                StringDecoder.decode("",
                '\u00af', '\u0003'));
        return unwrapped;
    }
}
