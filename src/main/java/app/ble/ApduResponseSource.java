package app.ble;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * A response APDU: its data and its status word.
 */
public interface ApduResponseSource {

    StatusWord getStatus();

    byte[] getData();
}
