/*
 * Immutable holder that pairs APDU response bytes with their StatusWord and exposes both through
 * ApduResponseSource.
 */
package app.ble;

import com.assaabloy.seos.access.apdu.StatusWord;

import unnamed.RuntimeChecks;

public class ApduResult2 implements ApduResponseSource {
    private final StatusWord status;
    private final byte[] data;

    public ApduResult2( byte[] data, StatusWord status ) {
        // Both arguments go through RuntimeChecks.checkParameter before either field is set.
        RuntimeChecks.checkParameter(data, StringDecoder.decodeKeyed("", 'k', '\u00d0', (char)0));
        RuntimeChecks.checkParameter(status, StringDecoder.decode("", 'W', (char)0));
        this.status = status;
        this.data = data;
    }

   @Override
   public StatusWord getStatus() {
        return this.status;
    }

   @Override
   public byte[] getData() {
        // Returns the array the constructor received, not a copy, so later edits by either side
        // are shared.
        return this.data;
    }
}
