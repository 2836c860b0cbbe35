package app.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;

public final class ScanSettings2 implements ScanSettings, BleConnectionConfig {
    private final List<Integer> allowedValues;

    @Override
    public final String getServiceName() {
        var serviceName = StringCipher.decode("", 'r', '\u0001');
        return serviceName;
    }

    @Override
    public final int getManufacturerId() {
        return 302;
    }

    @Override
    public final String getDeviceName() {
        return null;
    }

    @Override
    public final int getFlags() {
        return 0;
    }

    @Override
    public final Set<OpeningType> getOpeningTypes() {
        return (SetsKt.setOf(OpeningType.PROXIMITY));
    }

    @Override
    public final int getTxPower() {
        return 0;
    }

    @Override
    public final int getRssiThreshold() {
        return -39;
    }

    @Override
    public final int getMinRssi() {
        return -65;
    }

    @Override
    public final boolean isEncrypted() {
        return false;
    }
    @Override
    public final boolean isReconnectable() {
        return false;
    }
    @Override
    public final String getSignatureKey() {
        return (StringCipher.decodeWithKey("", '\u001a', 's', '\u0003'));
    }

    @Override
    public final String getAccessToken() {
        return null;
    }

    public final ScanSessionInfo createSession() {
        var parameters = new ScanParameters(
                (byte) 1, getRssiThreshold(), getNoiseLimit(), getMinRssi(), getSensitivity(), false, false, false, null, null, getOpeningTypes());

        return new ScanSessionInfo(
                UUID.randomUUID(),
                parameters,
                "", 0);
    }

    @Override
    public final long getScanIntervalMs() {
        return 1000L;
    }

    @Override
    public final List<Integer> getAllowedIds() {
        return this.allowedValues;
    }
    @Override
    public final boolean isBackgroundAllowed() {
        return true;
    }
    @Override
    public final int getConnectionPriority() {
        return 0;
    }
    @Override
    public final int getConnectionTimeout() {
        return 2000;
    }
    @Override
    public final int getDisconnectionTimeout() {
        return 5000;
    }
    @Override
    public final boolean isAutoRetry() {
        return true;
    }
    @Override
    public final int getMaxRetries() {
        return 2;
    }
    @Override
    public final boolean shouldNegotiateMtu() {
        return true;
    }

    @Override
    public final byte[] getEotPayload() {
        return new byte[0];
    }

    @Override
    public final String getAuthName() {
        String str = StringCipher.decode("", '\u00bc', '\u0005');
        return str;
    }

    @Override
    public final String getProtocol() {
        return null;
    }

    @Override
    public final int getVersion() {
        return 2;
    }

    @Override
    public final int getApduFragmentTimeout() {
        return 100;
    }

    @Override
    public final int getApduTimeout() {
        return 500;
    }
    @Override
    public final boolean autoConnect() {
        return false;
    }
    @Override
    public final int physicalFlags() {
        return 0;
    }
    @Override
    public final int transportFlags() {
        return 0;
    }
    @Override
    public final int getSensitivity() {
        return -75;
    }

    @Override
    public final int getNoiseLimit() {
        return -65;
    }
    @Override
    public final boolean isLegacyMode() {
        return false;
    }

    public ScanSettings2(List<Integer> allowedValues) {
        super();

        Intrinsics.checkParameterIsNotNull(allowedValues, StringCipher.decode("", '2', '\0'));
        this.allowedValues = allowedValues;
    }
}
