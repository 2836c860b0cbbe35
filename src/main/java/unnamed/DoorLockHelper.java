/*
 * Keeps lock data as a Base64-encoded JSON string in an EncryptedPrefs store named LockModule,
 * opened with the current user's secret, and uploads door events. isLockDataValid decodes that
 * entry, checks its expiry and door, and removes the entry when either check fails.
 * getStoredLockData reads the raw entry and returns it only if that check then passes.
 * uploadDoorEvents posts the events together with the user's auth value and, on any HTTP response,
 * resets the doorlockEvents preference to an empty array.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.zenlatia.EncryptedPrefs;
import com.zenlatia.MainApp;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoorLockHelper {

    /**
     * Returns true only when the entry exists, its expires value parses to a time after now, and
     * door is null or equals the stored door. A null secret, a missing entry, an expired entry, a
     * mismatched door, or a JSON or parse error all return false.
     */
    public static boolean isLockDataValid(Context context, String door) {
        try {
            String key = MainApp.getUser().getSecret();
            String securePrefsName = "LockModule";
            boolean securePrefsPrivate = true;
            if (key != null) {
                EncryptedPrefs encryptedPrefs = new EncryptedPrefs(context, securePrefsName, key, securePrefsPrivate);
                String storedData = encryptedPrefs.getString("encodedJsonString");
                if (storedData != null && !storedData.isEmpty()) {
                    byte[] decodedBytes = Base64.decode(storedData, Base64.DEFAULT);
                    String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);
                    // The decoded text is Java-unescaped before parsing, so an escape such as \"
                    // in the stored text becomes a plain quote that JSONObject can read.
                    decodedString = StringEscapeUtils.unescapeJava(decodedString);
                    JSONObject jsonObject = new JSONObject(decodedString);
                    String storedExpiryDate = jsonObject.getString("expires");
                    String storedDoor = jsonObject.getString("door");

                    // The pattern has no zone, so the expiry is read in the formatter's default
                    // time zone. The UTC calendar only supplies the current instant, which getTime
                    // returns whatever zone the calendar uses. Text after the seconds is ignored,
                    // because parse(String) does not require the whole string to match.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.FRANCE);
                    Date storedExpiryDateObj = sdf.parse(storedExpiryDate);
                    Date currentDateObj = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
                    // If the expiry date is past, clear the stored data
                    if (storedExpiryDateObj == null || !storedExpiryDateObj.after(currentDateObj)) {
                        encryptedPrefs.remove("encodedJsonString");
                    } else {
                        // When a door is given, it must match the stored one
                        if (door != null && !door.equals(storedDoor)) {
                            Logger.tag("LockManager").log("Door does not match : invalid JSON data");
                            encryptedPrefs.remove("encodedJsonString");
                        } else {
                            Logger.tag("LockManager").log("Expiry and door match : valid JSON data");
                            return true;
                        }
                    }
                }
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends a body of the form {"auth": ..., "events": [...]}. A JSONException while the body is
     * built skips the request entirely.
     */
    public static void uploadDoorEvents(Context context, JSONArray events) {
        JSONObject bodyJSON = new JSONObject();
        try {
            bodyJSON.put("auth", MainApp.getUser().getAuth());
            bodyJSON.put("events", events);

            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    bodyJSON.toString()
            );
            MainApp.luApi.logDoorLock(requestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Any server answer, including an error status, replaces the stored event list
                    // with "[]". On a network failure the preference is left unchanged.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("doorlockEvents", new JSONArray().toString()).apply();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * storedData is read before isLockDataValid runs, and that call may remove the entry. The
     * value is returned only when the check passes, so an expired or invalid entry yields null.
     */
    public static String getStoredLockData(Context context) {
        String key = MainApp.getUser().getSecret();
        String securePrefsName = "LockModule";
        boolean securePrefsPrivate = true;
        if (key != null) {
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(context, securePrefsName, key, securePrefsPrivate);
            String storedData = encryptedPrefs.getString("encodedJsonString");

            if (isLockDataValid(context, null))
                return storedData;
        }
        return null;
    }
}
