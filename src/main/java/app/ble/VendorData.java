package app.ble;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Reads the vendor data of advertisements; an advertisement without any is read as the configured default. */
public final class VendorData {
    private final byte[] defaultData;

    public VendorData(byte[] defaultData) {
        this.defaultData = defaultData;
    }

    public ScanTarget lookupVendor(byte[] manufacturerData) {
        byte[] data = manufacturerData == null || manufacturerData.length == 0 ? defaultData : manufacturerData;
        String name = data.length > 1 ? new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8) : null;
        return new ScanTarget(data, name, new AdvertisementInfo(data[0]));
    }
}
