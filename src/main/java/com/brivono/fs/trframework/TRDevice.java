package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.BrokerEvent;
import unnamed.CookieRecord;
import unnamed.FormatUtils;
import unnamed.JsonUtils2;
import unnamed.NumberUtils;

/**
 * Wrapper for BrokerPeripheral and/or CookieRecord.<br/>
 * <br/>
 * This class is not always fully populated, and instances are expected to change over<br/>
 * their lifetime as new updates come in.
 * <br/>
 *
 */
public final class TRDevice implements Parcelable {

  /**
   * The BLE peripheral, if known.
   */
  public BrokerPeripheral peripheral;

  /**
   * Cookie Blob.  This will be null if the device hasn't been identified.
   */
  public CookieRecord authCookie;

  /**
   * Serial number of the device.
   */
  public String serialNumber;

  /**
   * Device Name from the cookie
   */
  public String deviceName;

  /**
   * Device Description from the cookie
   */
  public String deviceDescription;

  /**
   * The latest read RSSI value, if known.
   */
  public Integer lastRssiValue;

  /**
   * The weighted average RSSI value, if known. This is used for entry into the intent region.
   */
  public Integer averageRssiValue;

  /**
   * The user's access category, if we have this.
   */
  public String accessCategory;

  /**
   * Description of the user's access category, if we have this.
   */
  public String accessCategoryDescription;

  /**
   * The start date for this access.
   */
  public Long accessStartDate;

  /**
   * The end date for this access.
   */
  public Long accessEndDate;

  /**
   * Name of the owner.
   */
  public String ownerName;

  /**
   * Last time this record was updated.
   */
  public Long lastUpdated;

  /**
   * First time this record was updated.
   */
  public Long firstUpdated;

  /**
   * The permission id from the cookie
   */
  public Long permissionId;

  /**
   * The permission name from the cookie
   */
  public String permissionName;

  /**
   * The permission description from the cookie
   */
  public String permissionDescription;

  /**
   * The card category name from the cookie
   */
  public String cardCategoryName;

  /**
   * The card category desc from the cookie
   */
  public String cardCategoryDescription;

  /**
   * The set id from the cookie
   */
  public String setId;

  /**
   * The metadata from the cookie
   */
  public final HashMap<String, String> metaData = new HashMap<>();

  /**
   * Latitude from the cookie
   */
  public Double latitude;

  /**
   * Longitude from the cookie
   */
  public Double longitude;

  /**
   * Indicates whether this record is new.
   */
  public Boolean isNew;

  /**
   * Latest broker system code
   */
  public long brokerSystemCode;

  /**
   * Intent Region Entry Time
   */
  public Long intentRegionEnteredTime;

  /**
   * True when within the intent region.
   */
  public boolean withinIntentRegion;
  /**
   * Edge flags, true only for the updateIntentRegion call that changed withinIntentRegion.
   */
  public boolean didEnterIntentRegion;
  public boolean didExitIntentRegion;

  // KDP and KOP flags; isKdp and isKop are set from the cookie type.

  public boolean hasKdp = false;
  /**
   * Set through the setters, unlike isKdp and isKop, which come from the cookie type.
   */
  public boolean hasKop = false;

  public boolean isKdp = false;
  public boolean isKop = false;

  /**
   * Constructor
   */
  public TRDevice() {
    // Only this constructor marks a record as new; the Parcel constructor leaves isNew null unless
    // the JSON has it.
    this.isNew = Boolean.TRUE;
  }

  /**
   * @return true when the device has just entered the intent region
   */
  public final boolean isEnteredIntentRegion() {
    return didEnterIntentRegion;
  }

  /**
   * @return true when the device has just exited the intent region
   */
  public final boolean isExitedIntentRegion() {
    return didExitIntentRegion;
  }

  /**
   * Returns the serial number parsed as a Long value.
   *
   * @return long value
   */
  public final Long getSerialNumberAsLong() {
    // Long.valueOf throws NumberFormatException for a null or non-numeric serial, e.g. after
    // update() cleared a KOP serial of "0".
    return Long.valueOf(serialNumber);
  }

  /**
   * Returns the serial number as a string.
   */
  public final String getSerialNumber() {
    return serialNumber;
  }

  /**
   * Retrieves device name.
   *
   * @return String
   */
  public final String getDeviceName() {
    return deviceName;
  }

  /**
   * The average RSSI value, if any.
   *
   * @return Integer value, or null if we don't have this.
   */
  public final Integer getAverageRssi() {
    return averageRssiValue;
  }

  /**
   * Integer.MIN_VALUE stands in for an unknown average, so such devices rank below any measured
   * RSSI.
   */
  public final int getRssiOrMin() {
    Integer value = getAverageRssi();
    return (value != null) ? value : Integer.MIN_VALUE;
  }

  /**
   * Last update time in millis, measured by our local clock
   *
   * @return Long value
   */
  public final Long getLastUpdated() {
    return lastUpdated;
  }

  public final long getLastUpdatedOrZero() {
    Long value = getLastUpdated();
    return (value != null) ? value : 0L;
  }

  /**
   * Elapsed time (millis, long) since the last update, or null.
   */
  public final Long getElapsedSinceUpdate() {
    if (lastUpdated != null) {
      return System.currentTimeMillis() - lastUpdated;
    }
    else {
      return null;
    }
  }

  public final float getSecondsSinceUpdate() {
    Long value = getElapsedSinceUpdate();
    // e.g. 2500 ms gives 2.5; a record that was never updated also gives 0.
    return (value != null) ? ((float) value / 1000.0f) : 0.0f;
  }

  /**
   * Returns the BLE peripheral object, if known.
   *
   * @return may be null
   */
  public BrokerPeripheral getPeripheral() {
    return peripheral;
  }

  /**
   * Returns the auth cookie, if known.
   *
   * @return may be null
   */
  public final CookieRecord getAuthCookie() {
    return authCookie;
  }

  public final boolean hasAuthCookie() {
    return authCookie != null;
  }

  /**
   * Obtains the ID of the permissions granted
   * @return long permission id
   */
  public final Long getPermissionId() {
    return permissionId;
  }

  public void setHasKdp(boolean hasKdp) {
    this.hasKdp = hasKdp;
  }

  public void setHasKop(boolean hasKop) {
    this.hasKop = hasKop;
  }

  // Peripheral flag checks; false when no peripheral is known.

  public final boolean hasPeripheralFlag2() {
    return peripheral != null && peripheral.hasFlag2();
  }

  public final boolean hasPeripheralFlag1() {
    return peripheral != null && peripheral.hasFlag1();
  }

  public final boolean hasPeripheralFlag4() {
    return peripheral != null && peripheral.hasFlag4();
  }

  public final boolean hasPeripheralFlag128() {
    return peripheral != null && peripheral.hasFlag128();
  }

  /**
   * Calculates and updates the average for a RSSI value based on an instant RSSI value and a previous stores RSSI value (if exists).
   *
   * @param rssiValue The latest RSSI value obtained
   */
  public final void updateAverageRssi(int rssiValue, ScanOptions options) {

    // With null options all three stay 0: alpha becomes 0, so the average is just the latest
    // reading, and the intent region is disabled.
    float factor = 0.0f;
    float threshold = 0.0f;
    float ratio = 0.0f;

    if (options != null) {
      factor = options.getScanFactor();
      threshold = options.getRssiThreshold();
      ratio = options.getFilterRatio();
    }

    // 127 is treated as -127, the same value update() uses when no peripheral is known.
    int rssi = (rssiValue == 127) ? -127 : rssiValue;
    // The first reading seeds the average, so the first result equals that reading.
    int average = (averageRssiValue != null) ? averageRssiValue : rssi;

    // Alpha weights the old average; a factor outside 0..1 falls back to 0.5.
    float alpha = ((factor >= 0.0) && (factor <= 1.0)) ? factor : 0.5f;
    // e.g. alpha 0.3, average -60, rssi -71: -18 + -49.7 = -67.7, and the int cast truncates
    // toward zero, giving -67.
    average = (int) ((alpha * (float) average) + ((1.0f - alpha) * (float) rssi));

    averageRssiValue = average;
    lastUpdated = System.currentTimeMillis();
    // Set once, and only on a call that carries options.
    if (firstUpdated == null && options != null) {
      firstUpdated = lastUpdated;
    }

    // Runs on every RSSI update, so the edge flags describe only this call.
    updateIntentRegion(threshold, ratio);
  }

  public final void updateIntentRegion(float threshold, float ratio) {

    boolean wasWithin = withinIntentRegion;

    // Either value at 0 turns the region off and clears the entry timer.
    if ((threshold == 0.0f) || (ratio == 0.0f)) {
      // The filter has been disabled, we are not within the intent region.
      intentRegionEnteredTime = null;
      withinIntentRegion = false;
    } else {
      // Compares the smoothed average, not the raw reading; falling below the threshold restarts
      // the timer.
      if (averageRssiValue < threshold) {
        intentRegionEnteredTime = null;
        withinIntentRegion = false;
      } else {
        // The timer starts at the first update at or above the threshold and is kept while the
        // average stays there.
        if (intentRegionEnteredTime == null) {
          intentRegionEnteredTime = System.currentTimeMillis();
        }
        // Ratio is compared with milliseconds: with ratio 1500 the device counts as within after
        // the average has held for more than 1.5 s. On the call that starts the timer the duration
        // is about 0, so it is not yet within.
        withinIntentRegion = (getIntentRegionDuration() > ratio);
      }
    }
    didExitIntentRegion = wasWithin && !withinIntentRegion;
    didEnterIntentRegion = (!wasWithin) && withinIntentRegion;
  }

  /**
   * Precondition: intentRegionEnteredTime is non-null, which updateIntentRegion ensures before
   * calling this.
   */
  public final long getIntentRegionDuration() {
    return (System.currentTimeMillis() - intentRegionEnteredTime);
  }

  /**
   * Updates detected peripheral record, ensuring we retain RSSI value.
   *
   * @param latest The latest detected peripheral record.
   */
  public void update(BrokerPeripheral latest, CookieRecord cookie, ScanOptions options) {

    // Peripheral and cookie are replaced even with null, and metadata is rebuilt only from the new
    // cookie.
    peripheral = latest;
    authCookie = cookie;
    metaData.clear();

    // Without a peripheral the reading counts as -127, which pulls the average down.
    lastRssiValue = -127;
    if (latest != null) {
      lastRssiValue = latest.getRssi();
    }

    if (cookie != null) {
      serialNumber = String.valueOf(cookie.getSerialNumber());
      deviceName = cookie.getDeviceName();
      deviceDescription = cookie.getDeviceDesc();
      accessCategory = cookie.getAccessCategory();
      accessCategoryDescription = cookie.getAccessCategoryDesc();
      ownerName = cookie.getOwnerName();
      permissionId = cookie.getPermissionId();
      permissionName = cookie.getPermissionName();
      permissionDescription = cookie.getPermissionDesc();
      accessStartDate = cookie.getAccessStart();
      accessEndDate = cookie.getAccessEnd();
      cardCategoryName = cookie.getCardCategoryName();
      cardCategoryDescription = cookie.getCardCategoryDesc();
      setId = cookie.getSetId();
      latitude = cookie.getLatitude();
      longitude = cookie.getLongitude();

      metaData.putAll(cookie.getMetaData());

      // The cookie type may be null
      if (cookie.getType() != null) {
        int type = cookie.getType();
        // Type 51 sets isKop and 52 sets isKdp; other types leave both flags as they were.
        switch (type) {
          case 51:
            isKop = true;
            break;
          case 52:
            isKdp = true;
            break;
        }
      }

      // A KOP cookie with serial "0" is dropped, so the peripheral's serial below can replace it.
      if (isKop && "0".equalsIgnoreCase(serialNumber)) {
        serialNumber = null;
      }
    }

    // Fall back to the peripheral's serial number
    if (latest != null && FormatUtils.isEmptyOrNull(serialNumber)) {
      // Reached only when the cookie gave no serial.
      serialNumber = String.valueOf(latest.getSerialNumber());
    }

    // Taken only from fully identified peripherals; otherwise the earlier code is kept.
    if (latest != null && latest.isFullyIdentified()) {
      brokerSystemCode = latest.getSecondaryId();
    }

    // Update the average RSSI metric.
    updateAverageRssi(lastRssiValue, options);
  }

  /**
   * Make a copy of stats from the given object
   *
   * @param src the device to copy from
   */
  public void copyStatsFrom(TRDevice src) {
    // intentRegionEnteredTime and the edge flags are not copied, so the next region update here
    // restarts the timer.
    withinIntentRegion = src.withinIntentRegion;
    averageRssiValue = src.averageRssiValue;
    lastRssiValue = src.lastRssiValue;
    lastUpdated = src.lastUpdated;
  }

  /**
   * Updates the last update time and broker system code from an event.
   */
  public final void updateFromEvent(BrokerEvent event) {
    lastUpdated = System.currentTimeMillis();
    brokerSystemCode = event.bootCounter;
  }

  /**
   * Returns a description of this object.
   *
   * @return String describing this object
   */
  @Override
  public String toString() {
    try {
      // A null argument prints as "null", even for %d; any formatting error falls back to
      // Object.toString.
      return String.format(Locale.US, "SerialNumber: %s, Name: %s, Desc: %s, AccessCategory: %s, " +
          "AccessCategoryDesc: %s, Owner: %s, PermissionId: %d, PermissionName: %s, " +
          "PermissionDesc: %s, CardCategoryName: %s, CardCategoryDescription: %s",
        serialNumber, deviceName, deviceDescription, accessCategory, accessCategoryDescription,
        ownerName, permissionId, permissionName, permissionDescription, cardCategoryName,
        cardCategoryDescription);
    } catch (Exception e) {
      return super.toString();
    }
  }

  /**
   * Touches the updated flag in the record.
   */
  public void touch() {
    lastUpdated = System.currentTimeMillis();
  }

  /**
   * Return the instance as a serialized JSON object
   */
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    JsonUtils2.putValue(json, "serialNumber", serialNumber);
    JsonUtils2.putValue(json, "deviceName", deviceName);
    JsonUtils2.putValue(json, "deviceDescription", deviceDescription);
    JsonUtils2.putValue(json, "lastRssiValue", lastRssiValue);
    JsonUtils2.putValue(json, "averageRssiValue", averageRssiValue);
    JsonUtils2.putValue(json, "accessCategory", accessCategory);
    JsonUtils2.putValue(json, "accessCategoryDescription", accessCategoryDescription);
    JsonUtils2.putValue(json, "accessStartDate", accessStartDate);
    JsonUtils2.putValue(json, "accessEndDate", accessEndDate);
    JsonUtils2.putValue(json, "ownerName", ownerName);
    JsonUtils2.putValue(json, "lastUpdated", lastUpdated);
    JsonUtils2.putValue(json, "permissionId", permissionId);
    JsonUtils2.putValue(json, "permissionName", permissionName);
    JsonUtils2.putValue(json, "permissionDescription", permissionDescription);
    JsonUtils2.putValue(json, "cardCategoryName", cardCategoryName);
    JsonUtils2.putValue(json, "cardCategoryDescription", cardCategoryDescription);
    JsonUtils2.putValue(json, "setId", setId);
    JsonUtils2.putValue(json, "latitude", latitude);
    JsonUtils2.putValue(json, "longitude", longitude);
    JsonUtils2.putValue(json, "isNew", isNew);
    JsonUtils2.putValue(json, "brokerSystemCode", brokerSystemCode);
    JsonUtils2.putValue(json, "isWithinIntentRegion", withinIntentRegion);
    JsonUtils2.putValue(json, "didEnterIntentRegion", didEnterIntentRegion);
    JsonUtils2.putValue(json, "didExitIntentRegion", didExitIntentRegion);

    JsonUtils2.putValue(json, "has_kdp", hasKdp);
    JsonUtils2.putValue(json, "has_kop", hasKop);
    JsonUtils2.putValue(json, "is_kdp", isKdp);
    JsonUtils2.putValue(json, "is_kop", isKop);

    // The cookie is stored as its encoded raw bytes and rebuilt with fillFromBlob in readJson.
    if (authCookie != null) {
      JsonUtils2.putValue(json, "authCookie", NumberUtils.encodeBytes(authCookie.getData()));
    }
    if (peripheral != null) {
      JsonUtils2.putValue(json, "peripheral", peripheral.toJson());
    }
    if (metaData != null) {
      JsonUtils2.putValue(json, "metaData", JsonUtils2.mapToJson(metaData));
    }
    return json;
  }

  /**
   * Populates the instance from a JSON object
   *
   * @param stringObject JSON object to read
   */
  public void readJson(JSONObject stringObject) {
    serialNumber = JsonUtils2.getString(stringObject, "serialNumber");
    deviceName = JsonUtils2.getString(stringObject, "deviceName");
    deviceDescription = JsonUtils2.getString(stringObject, "deviceDescription");
    lastRssiValue = JsonUtils2.getInt(stringObject, "lastRssiValue");
    averageRssiValue = JsonUtils2.getInt(stringObject, "averageRssiValue");
    accessCategory = JsonUtils2.getString(stringObject, "accessCategory");
    accessCategoryDescription = JsonUtils2.getString(stringObject, "accessCategoryDescription");
    accessStartDate = JsonUtils2.getLong(stringObject, "accessStartDate");
    accessEndDate = JsonUtils2.getLong(stringObject, "accessEndDate");

    ownerName = JsonUtils2.getString(stringObject, "ownerName");
    lastUpdated = JsonUtils2.getLong(stringObject, "lastUpdated");
    permissionId = JsonUtils2.getLong(stringObject, "permissionId");
    permissionName = JsonUtils2.getString(stringObject, "permissionName");
    permissionDescription = JsonUtils2.getString(stringObject, "permissionDescription");
    cardCategoryName = JsonUtils2.getString(stringObject, "cardCategoryName");
    cardCategoryDescription = JsonUtils2.getString(stringObject, "cardCategoryDescription");
    setId = JsonUtils2.getString(stringObject, "setId");
    latitude = JsonUtils2.getDouble(stringObject, "latitude", null);
    longitude = JsonUtils2.getDouble(stringObject, "longitude", null);
    isNew = JsonUtils2.getBoolean(stringObject, "isNew");
    brokerSystemCode = JsonUtils2.getLong(stringObject, "brokerSystemCode");
    withinIntentRegion = JsonUtils2.getBoolean(stringObject, "isWithinIntentRegion");
    didEnterIntentRegion = JsonUtils2.getBoolean(stringObject, "didEnterIntentRegion");
    didExitIntentRegion = JsonUtils2.getBoolean(stringObject, "didExitIntentRegion");

    hasKdp = JsonUtils2.getBoolean(stringObject, "has_kdp");
    hasKop = JsonUtils2.getBoolean(stringObject, "has_kop");

    isKdp = JsonUtils2.getBoolean(stringObject, "is_kdp");
    isKop = JsonUtils2.getBoolean(stringObject, "is_kop");

    // When decodeBytes yields null, the existing authCookie is kept, while peripheral and metadata
    // below are reset.
    byte[] cookie = NumberUtils.decodeBytes(JsonUtils2.getString(stringObject, "authCookie"));
    if (cookie != null) {
      authCookie = new CookieRecord();
      authCookie.fillFromBlob(cookie);
    }

    // Cleared first so that JSON without a peripheral leaves none behind.
    peripheral = null;
    JSONObject peripheralJson = JsonUtils2.getObject(JSONObject.class, stringObject, "peripheral");
    if (peripheralJson != null) {
      peripheral = new BrokerPeripheral();
      peripheral.readJson(peripheralJson);
    }

    // Metadata is replaced as a whole and left empty when the key is missing.
    HashMap<String, String> map = JsonUtils2.jsonToMap(JsonUtils2.getJsonObject(stringObject, "metaData"));
    metaData.clear();
    if (map != null) {
      metaData.putAll(map);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Parcelled as toJson text, so the Parcel and JSON forms stay in step with readJson's keys.
    dest.writeString(toJson().toString());
  }

  public static final Creator<TRDevice> CREATOR = new Creator<TRDevice>() {
    public TRDevice createFromParcel(Parcel in) {
      return new TRDevice(in);
    }

    public TRDevice[] newArray(int size) {
      return new TRDevice[size];
    }
  };

  /**
   * An unparsable string leaves every field at its default.
   */
  public TRDevice(Parcel in) {
    JSONObject jsonObject = JsonUtils2.parseJsonObject(in.readString());
    if (jsonObject != null) {
      readJson(jsonObject);
    }
  }

  /**
   * Returns null when the key is absent; key must be non-null because of toString.
   */
  public static TRDevice fromJson(JSONObject json, Object key) {
    return createFromJson(JsonUtils2.getObject(JSONObject.class, json, key.toString()));
  }

  public static TRDevice createFromJson(JSONObject jsonObject) {
    TRDevice object = null;

    if (jsonObject != null) {
      object = new TRDevice();
      object.readJson(jsonObject);
    }

    return object;
  }

  /**
   * Comparator to compare by average rssi
   */
  public static Comparator<TRDevice> rssiComparator(final boolean ascending) {
    return new Comparator<TRDevice>() {
      public int compare(TRDevice lhs, TRDevice rhs) {
        int result = 0;

        // A null device compares equal to anything.
        if ((lhs != null) && (rhs != null)) {
          result = compareRssiValues(lhs.getRssiOrMin(), rhs.getRssiOrMin(), ascending);
        }

        return result;
      }
    };
  }


  public static int compareRssiValues(Integer lrssi, Integer rrssi, boolean ascending) {
    return compareRssi(lrssi, rrssi, ascending);
  }

  /**
   * Compares two RSSI values in ascending or descending order.
   */
  public static int compareRssi(Integer lrssi, Integer rrssi, boolean ascending) {
    // Both values are unboxed, so callers must pass non-null averages. e.g. -60 vs -70: ascending
    // gives 1 and descending gives -1, so the stronger signal sorts first.
    int result;

    if (lrssi < rrssi) {
      result = (ascending) ? -1 : 1;
    }
    else if (lrssi > rrssi) {
      result = (ascending) ? 1 : -1;
    }
    else {
      result = 0;
    }

    return result;
  }
}
