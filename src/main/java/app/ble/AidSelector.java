package app.ble;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.Arrays;

/** The application ids a reader may select: the Seos applet's. */
public final class AidSelector {
    private AidSelector() {
    }

    public static boolean isSupportedAid(byte[] aid) {
        return Arrays.equals(aid, SeosConstants.getSeosAppletAid());
    }

    /** The answer to the reader's SELECT of a supported AID once the Seos applet is selected. */
    public static ApduResult selectFallback(byte[] aid) {
        return new ApduResult(new byte[0], StatusWord.NO_ERROR);
    }
}
