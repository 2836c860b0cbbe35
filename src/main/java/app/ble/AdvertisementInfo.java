/*
 * Wraps an advertisement's flag integer and answers four yes/no questions, each by testing its own
 * bit; higher bits are ignored.
 */
package app.ble;

/** What a reader's advertisement says it supports (flag bits of its vendor data). */
public final class AdvertisementInfo {
    /**
     * Single-bit masks, e.g. flags 5 (binary 101) reads as connectable and enhanced tap, but not
     * network or NFC preferred.
     */
    private static final int CONNECTABLE = 1;
    private static final int NETWORK = 2;
    private static final int ENHANCED_TAP = 4;
    private static final int NFC_TAP_PREFERRED = 8;
    private final int flags;

    public AdvertisementInfo(int flags) {
        this.flags = flags;
    }

    public boolean isConnectable() {
        return (flags & CONNECTABLE) != 0;
    }

    public boolean isNetworkSupported() {
        return (flags & NETWORK) != 0;
    }

    public boolean isEnhancedTapSupported() {
        return (flags & ENHANCED_TAP) != 0;
    }

    public boolean isNfcTapPreferred() {
        return (flags & NFC_TAP_PREFERRED) != 0;
    }
}
