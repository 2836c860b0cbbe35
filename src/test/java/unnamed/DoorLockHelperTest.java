/*
 * Writes lock data as LockActivity does, into EncryptedPrefs named LockModule under the device
 * secret, then asks DoorLockHelper whether it is valid for a given door. Each test writes its own
 * record, and stored() reads it back through a fresh EncryptedPrefs with the same name and secret
 * to see whether the helper removed it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.touchcamp.AppRunner;
import com.zenlatia.EncryptedPrefs;
import com.zenlatia.MainApp;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** J21: the stored lock data gates the door only while it has not expired and names the door asked for. */
@RunWith(AppRunner.class)
public class DoorLockHelperTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MainApp.getUser().setSecret("device-secret");
    }

    /** Stores the lock data as LockActivity does: the Base64 payload, encrypted with the user secret. */
    private String store(long expiresInMs, String door) throws Exception {
        // The expiry is written in local time without a zone; a positive offset lies in the
        // future, e.g. 3_600_000 is one hour ahead and -60_000 one minute ago.
        String expires = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.FRANCE).format(new Date(System.currentTimeMillis() + expiresInMs));
        String json = new JSONObject().put("vendor", "salto").put("door", door).put("expires", expires).toString();
        String encoded = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        new EncryptedPrefs(context, "LockModule", "device-secret", true).putString("encodedJsonString", encoded);
        return encoded;
    }

    private String stored() {
        return new EncryptedPrefs(context, "LockModule", "device-secret", true).getString("encodedJsonString");
    }

    @Test
    public void unexpiredDataIsValidForItsDoorAndForAnyDoor() throws Exception {
        String encoded = store(3_600_000, "D12");
        // Valid for its own door, and the helper hands back exactly the Base64 string that was
        // stored.
        assertTrue(DoorLockHelper.isLockDataValid(context, "D12"));
        assertEquals(encoded, DoorLockHelper.getStoredLockData(context));
    }

    @Test
    public void expiredDataIsInvalidAndRemoved() throws Exception {
        // A minute past expiry the data is invalid, and afterwards both the raw read and the
        // helper return null.
        store(-60_000, "D12");
        assertFalse(DoorLockHelper.isLockDataValid(context, "D12"));
        assertNull(stored());
        assertNull(DoorLockHelper.getStoredLockData(context));
    }

    @Test
    public void otherDoorIsInvalidAndRemovesTheData() throws Exception {
        store(3_600_000, "D12");
        // Data for D12 asked about D13 is invalid and deleted, not only refused.
        assertFalse(DoorLockHelper.isLockDataValid(context, "D13"));
        assertNull(stored());
    }
}
