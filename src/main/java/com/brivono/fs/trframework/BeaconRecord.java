package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import org.json.JSONObject;

import unnamed.ContentValuesHelper;
import unnamed.DatabaseEntity;
import unnamed.DateTimeUtils;
import unnamed.FormatUtils;
import unnamed.JsonUtils2;
import unnamed.NumberUtils;
import unnamed.ParcelJsonUtils;
import unnamed.ReportableRecord;

/**
 * This class represents beacon data that is obtained from a device.
 */
public class BeaconRecord implements DatabaseEntity, ReportableRecord {

	// Persisted Fields.
	
	public Long recordId;
	public String macAddress;
	public Integer rssi;
	public byte[] beaconData;
	public Long serialNumber;
	public Long systemCode;
	public Boolean isFullBeacon;
	public Long timestamp;
	public String scanId;

	public Boolean isBackground;
	public Boolean isPhoneLocked;
	public String frameworkVersion;
	public String osVersion;
	public String osPlatform;

	public Integer batteryCapacity;
	public Integer eventCounter;
	public byte[] eventData;
	
	public Boolean doorUnlocked;
	public Boolean doorOpen;
	public Boolean deadbolt;
	public Boolean rtcReset;

	
	/**
	 * Create a new <code>BeaconRecord</code> populated from the specified <code>BrokerPeripheral</code>
	 * instance.
	 * 
	 * @param peripheral - the <code>BrokerPeripheral</code> instance from which to populate the BeaconRecord.
	 */
	public BeaconRecord(BrokerPeripheral peripheral) {
		// The timestamp is the time this record was built, not a time carried in the beacon.
		setTimestamp(System.currentTimeMillis());
		setMacAddress(peripheral.getMacAddress());
		setIsFullBeacon(peripheral.isFullyIdentified());
		setSystemCode(peripheral.getSecondaryId());
		setSerialNumber(peripheral.getSerialNumber());
		setBeaconData(peripheral.getBeaconData());
		setRssi(peripheral.getRssi());
		// Background and lock state are sampled once, when the record is built, not when it is
		// stored or reported.
		setIsBackground(TRAppLifecycleObserver.isInBackground());
		setIsPhoneLocked(TRAppLifecycleObserver.isDeviceLocked());

		setBatteryCapacity(peripheral.getDeviceType());
		setEventCounter(peripheral.getCounter());
		setEventData(peripheral.getPayload());
		
		setDoorUnlocked(peripheral.hasFlag1());
		setDoorOpen(peripheral.hasFlag2());
		setDeadbolt(peripheral.hasFlag4());
		setRtcReset(peripheral.hasFlag128());
	}

	
	// Known Fields.

	/**
	 * Gets the system Platform value for the device on which this data
	 * was generated.
	 * 
	 * @return The OS platform value.
	 */
	public String getOsPlatform() {
		return osPlatform;
	}
	/**
	 * Sets the system Platform value for the device on which this data
	 * was generated.
	 * 
	 * @param osPlatform
	 */
	public void setOsPlatform(String osPlatform) {
		this.osPlatform = osPlatform;
	}


	/**
	 * Gets the internal ID assigned to this <code>BeaconRecord</code> instance
	 * by the local SQLite database.
	 * 
	 * @return BeaconRecord unique identifier value for use with the local SQLite database.
	 */
	public Long getId() {
		return recordId;
	}

	/**
	 * Gets the timestamp value associated with this beacon data.
	 * 
	 * @return Beacon data capture timestamp (in System.currentTimeMillis() format).
	 */
	public Long getTimestamp() {
		return timestamp;
	}

	/**
	 * Gets the RSSI (signal strength) value associated with this beacon data.
	 * 
	 * @return RSSI value.
	 */
	public Integer getRssi() {
		return rssi;
	}

	/**
	 * Gets the device radio device (bluetooth address) value associated with this beacon data.
	 * 
	 * @return Device radio hardware address value.
	 */
	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * Gets a value indicating whether or not this beacon data represents
	 * a fully identified beacon transmission.
	 * 
	 * @return true if fully identified; otherwise false.
	 */
	public Boolean getIsFullBeacon() {
		return isFullBeacon;
	}

	/**
	 * Gets the serial number value associated with this beacon data.
	 * 
	 * @return Device serial number value.
	 */
	public Long getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Gets the system code value associated with this beacon data.
	 * 
	 * @return Device system code value.
	 */
	public Long getSystemCode() {
		return systemCode;
	}

	/**
	 * Gets the unique scan identifier value associated with this beacon data.
	 * 
	 * @return This beacon data's scan identifier.
	 */
	public String getScanId() {
		return scanId;
	}

	/**
	 * @return The frameworkVersion
	 */
	public String getFrameworkVersion() {
		return frameworkVersion;
	}

	/**
	 * @return The osVersion
	 */
	public String getOsVersion() {
		return osVersion;
	}

	/**
	 * @return The isBackground
	 */
	public Boolean getIsBackground() {
		return isBackground;
	}

	/**
	 * @param isBackground The isBackground to set
	 */
	public void setIsBackground(Boolean isBackground) {
		this.isBackground = isBackground;
	}

	/**
	 * @param frameworkVersion The frameworkVersion to set
	 */
	public void setFrameworkVersion(String frameworkVersion) {
		this.frameworkVersion = frameworkVersion;
	}

	/**
	 * @param osVersion The osVersion to set
	 */
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	/**
	 * @param id The id to set
	 */
	public void setId(Long id) {
		this.recordId = id;
	}

	/**
	 * @param macAddress The macAddress to set
	 */
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * @param rssi The rssi to set
	 */
	public void setRssi(Integer rssi) {
		this.rssi = rssi;
	}

	/**
	 * @param isFullBeacon The isFullBeacon to set
	 */
	public void setIsFullBeacon(Boolean isFullBeacon) {
		this.isFullBeacon = isFullBeacon;
	}

	/**
	 * @param serialNumber The serialNumber to set
	 */
	public void setSerialNumber(Long serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * @param systemCode The systemCode to set
	 */
	public void setSystemCode(Long systemCode) {
		this.systemCode = systemCode;
	}

	/**
	 * @param timestamp The timestamp to set
	 */
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @param scanId The scanId to set
	 */
	public void setScanId(String scanId) {
		this.scanId = scanId;
	}


			/**
	 * @return The batteryCapacity
	 */
	public Integer getBatteryCapacity() {
		return batteryCapacity;
	}

	/**
	 * @return The eventCounter
	 */
	public Integer getEventCounter() {
		return eventCounter;
	}

	/**
	 * @return The eventData
	 */
	public byte[] getEventData() {
		return eventData;
	}

	/**
	 * @return The doorUnlocked
	 */
	public Boolean getDoorUnlocked() {
		return doorUnlocked;
	}

	/**
	 * @return The doorOpen
	 */
	public Boolean getDoorOpen() {
		return doorOpen;
	}

	/**
	 * @return The deadbolt
	 */
	public Boolean getDeadbolt() {
		return deadbolt;
	}

	/**
	 * @return The rtcReset
	 */
	public Boolean getRtcReset() {
		return rtcReset;
	}

	/**
	 * @param batteryCapacity The batteryCapacity to set
	 */
	public void setBatteryCapacity(Integer batteryCapacity) {
		this.batteryCapacity = batteryCapacity;
	}

	
	/**
	 * @param eventCounter The eventCounter to set
	 */
	public void setEventCounter(Integer eventCounter) {
		this.eventCounter = eventCounter;
	}

	
	/**
	 * @param eventData The eventData to set
	 */
	public void setEventData(byte[] eventData) {
		this.eventData = eventData;
	}

	
	/**
	 * @param doorUnlocked The doorUnlocked to set
	 */
	public void setDoorUnlocked(Boolean doorUnlocked) {
		this.doorUnlocked = doorUnlocked;
	}

	
	/**
	 * @param doorOpen The doorOpen to set
	 */
	public void setDoorOpen(Boolean doorOpen) {
		this.doorOpen = doorOpen;
	}

	
	/**
	 * @param deadbolt The deadbolt to set
	 */
	public void setDeadbolt(Boolean deadbolt) {
		this.deadbolt = deadbolt;
	}

	
	/**
	 * @param rtcReset The rtcReset to set
	 */
	public void setRtcReset(Boolean rtcReset) {
		this.rtcReset = rtcReset;
	}

	/**
	 * @return The beaconData
	 */
	public byte[] getBeaconData() {
		return beaconData;
	}
	
	/**
	 * @param beaconData The beaconData to set
	 */
	public void setBeaconData(byte[] beaconData) {
		this.beaconData = beaconData;
	}
	

	/**
	 * @return The isPhoneLocked
	 */
	public Boolean getIsPhoneLocked() {
		return isPhoneLocked;
	}
	/**
	 * @param isPhoneLocked The isPhoneLocked to set
	 */
	public void setIsPhoneLocked(Boolean isPhoneLocked) {
		this.isPhoneLocked = isPhoneLocked;
	}



	/**
	 * Class default constructor.
	 */
	public BeaconRecord() {
	}
	
	
	// ******************** DatabaseEntity ********************
	
	@Override
	public final String getTableName() {
		return TableNames.BeaconData;
	}

	@Override
	public final String[] getColumnNames() {
		// Names and types are matched by position with getColumnTypes, so add, remove or reorder
		// entries in both arrays together. The string values are the stored column names; changing
		// one leaves existing rows under the old name.
		return new String[] {
				LocalColumnNames.RecordId,
				LocalColumnNames.ScanId,
				LocalColumnNames.MacAddress,
				LocalColumnNames.Rssi,
				LocalColumnNames.RawData,
				LocalColumnNames.SerialNumber,
				LocalColumnNames.SystemCode,
				LocalColumnNames.IsFullBeacon,
				LocalColumnNames.Timestamp,
				LocalColumnNames.IsBackground,
				LocalColumnNames.IsPhoneLocked, 
				LocalColumnNames.FrameworkVersion,
				LocalColumnNames.OsVersion,
				LocalColumnNames.OsPlatform,
				LocalColumnNames.BatteryLevel,
				LocalColumnNames.EventCounter,
				LocalColumnNames.EventData,
				LocalColumnNames.DoorUnlocked,
				LocalColumnNames.DoorOpen,
				LocalColumnNames.Deadbolt,
				LocalColumnNames.RtcReset
		};
	}
	

	@Override
	public final String[] getColumnTypes() {
		// The trailing comments name the column at the same position in getColumnNames.
		return new String[] {
			TableNames.ColumnTypes.RecordId,	// RecordId
			TableNames.ColumnTypes.String,		// ScanId
			TableNames.ColumnTypes.String,		// MacAddress
			TableNames.ColumnTypes.Integer,		// Rssi
			TableNames.ColumnTypes.Blob,		// RawData
			TableNames.ColumnTypes.Long,		// SerialNumber
			TableNames.ColumnTypes.Long,		// SystemCode
			TableNames.ColumnTypes.Integer,		// IsFullBeacon
			TableNames.ColumnTypes.Long,		// Timestamp
			TableNames.ColumnTypes.Integer,		// IsBackground
			TableNames.ColumnTypes.Integer,		// IsPhoneLocked
			TableNames.ColumnTypes.String,		// FrameworkVersion
			TableNames.ColumnTypes.String,		// OSVersion
			TableNames.ColumnTypes.String,		// Platform
			TableNames.ColumnTypes.Integer,		// BatteryCapacity
			TableNames.ColumnTypes.Integer,		// EventCounter
			TableNames.ColumnTypes.Blob,		// EventData
			TableNames.ColumnTypes.Integer,		// DoorUnlocked
			TableNames.ColumnTypes.Integer,		// DoorOpen
			TableNames.ColumnTypes.Integer,		// Deadbolt
			TableNames.ColumnTypes.Integer			// RTCResetStatus
		};
	}


	@Override
	public final String getWhereClause() {
		// Pairs with getKeyValues, whose single value fills the placeholder.
		return String.format("%s = ?", LocalColumnNames.RecordId);
	}
	
	@Override
	public final String[] getKeyValues() {
		// A null recordId becomes the text "null", which matches no row, so this only selects a
		// row after setId.
		return new String[] { String.valueOf(recordId) };
	}

	@Override
	public final String getKeyColumn() {
		return null;
	}

	@Override
	public final void fromCursor(Cursor dbCursor) {
		// getInt and getLong return primitives, so nullable fields such as rssi or eventCounter
		// can never come back as null here. Boolean columns test == 1, so any other stored value
		// reads as false.
		setId(dbCursor.getLong(dbCursor.getColumnIndex(LocalColumnNames.RecordId)));
		setScanId(dbCursor.getString(dbCursor.getColumnIndex(LocalColumnNames.ScanId)));
		setMacAddress(dbCursor.getString(dbCursor.getColumnIndex(LocalColumnNames.MacAddress)));
		setRssi(dbCursor.getInt(dbCursor.getColumnIndex(LocalColumnNames.Rssi)));
		setBeaconData(dbCursor.getBlob(dbCursor.getColumnIndex(LocalColumnNames.RawData)));
		setSerialNumber(dbCursor.getLong(dbCursor.getColumnIndex(LocalColumnNames.SerialNumber)));
		setSystemCode(dbCursor.getLong(dbCursor.getColumnIndex(LocalColumnNames.SystemCode)));
		setIsFullBeacon(dbCursor.getInt(dbCursor.getColumnIndex(LocalColumnNames.IsFullBeacon)) == 1);
		setTimestamp(dbCursor.getLong(dbCursor.getColumnIndex(LocalColumnNames.Timestamp)));
		setIsBackground(dbCursor.getInt(dbCursor.getColumnIndex(LocalColumnNames.IsBackground)) == 1);
		setIsPhoneLocked(dbCursor.getInt(dbCursor.getColumnIndex(LocalColumnNames.IsPhoneLocked)) == 1);
		setFrameworkVersion(dbCursor.getString(dbCursor.getColumnIndex(LocalColumnNames.FrameworkVersion)));
		setOsVersion(dbCursor.getString(dbCursor.getColumnIndex(LocalColumnNames.OsVersion)));
		setOsPlatform(dbCursor.getString(dbCursor.getColumnIndex(LocalColumnNames.OsPlatform)));
		setBatteryCapacity(dbCursor.getInt(dbCursor.getColumnIndex(LocalColumnNames.BatteryLevel)));
		setEventCounter(dbCursor.getInt(dbCursor.getColumnIndex(LocalColumnNames.EventCounter)));
		setEventData(dbCursor.getBlob(dbCursor.getColumnIndex(LocalColumnNames.EventData)));
		setDoorUnlocked(dbCursor.getInt(dbCursor.getColumnIndex(LocalColumnNames.DoorUnlocked)) == 1);
		setDoorOpen(dbCursor.getInt(dbCursor.getColumnIndex(LocalColumnNames.DoorOpen)) == 1);
		setDeadbolt(dbCursor.getInt(dbCursor.getColumnIndex(LocalColumnNames.Deadbolt)) == 1);
		setRtcReset(dbCursor.getInt(dbCursor.getColumnIndex(LocalColumnNames.RtcReset)) == 1);		
	}

	@Override
	public final ContentValues toContentValues() {
		// The record id is not written, so the AUTOINCREMENT column assigns it on insert.
		ContentValues values = new ContentValues();
		
		ContentValuesHelper.putString(	values, LocalColumnNames.MacAddress, 		this.getMacAddress());
		ContentValuesHelper.putString(	values, LocalColumnNames.ScanId, 			this.getScanId());
		ContentValuesHelper.putInt(		values, LocalColumnNames.Rssi, 				this.getRssi());
		ContentValuesHelper.putBlob(	values, LocalColumnNames.RawData, 			this.getBeaconData());
		ContentValuesHelper.putLong(	values, LocalColumnNames.SerialNumber, 		this.getSerialNumber());
		ContentValuesHelper.putLong(	values, LocalColumnNames.SystemCode, 		this.getSystemCode());
		// A null Boolean is stored as 0, so it reads back as false, not null.
		ContentValuesHelper.putInt(		values, LocalColumnNames.IsFullBeacon, 		this.getIsFullBeacon() != null && this.getIsFullBeacon() ? 1 : 0);
		ContentValuesHelper.putLong(	values, LocalColumnNames.Timestamp, 		this.getTimestamp());
		ContentValuesHelper.putInt(		values, LocalColumnNames.IsBackground, 		this.getIsBackground() != null && this.getIsBackground() ? 1: 0);
		ContentValuesHelper.putInt(		values, LocalColumnNames.IsPhoneLocked, 	this.getIsPhoneLocked() != null && this.getIsPhoneLocked() ? 1 : 0);
		ContentValuesHelper.putString(	values, LocalColumnNames.FrameworkVersion, 	this.getFrameworkVersion());
		ContentValuesHelper.putString(	values, LocalColumnNames.OsVersion, 		this.getOsVersion());
		ContentValuesHelper.putString(	values, LocalColumnNames.OsPlatform, 		this.getOsPlatform());
		ContentValuesHelper.putInt(		values, LocalColumnNames.BatteryLevel, 		this.getBatteryCapacity());
		ContentValuesHelper.putInt(		values, LocalColumnNames.EventCounter, 		this.getEventCounter());
		ContentValuesHelper.putBlob(	values, LocalColumnNames.EventData, 		this.getEventData());
		// The door and RTC flags go through putBoolean instead of the explicit 1 or 0 above;
		// fromCursor still treats them as true only when the stored value is 1.
		ContentValuesHelper.putBoolean(	values, LocalColumnNames.DoorUnlocked, 		this.getDoorUnlocked());
		ContentValuesHelper.putBoolean(	values, LocalColumnNames.DoorOpen, 			this.getDoorOpen());
		ContentValuesHelper.putBoolean(	values, LocalColumnNames.Deadbolt, 			this.getDeadbolt());
		ContentValuesHelper.putBoolean(	values, LocalColumnNames.RtcReset, 			this.getRtcReset());

		return values;
	}

	
	// ******************** ReportableRecord ********************
	
	@Override
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils2.put(json, JsonTypes.keys.SerialNumber, 		this.getSerialNumber());
		JsonUtils2.put(json, JsonTypes.keys.RSSI, 				this.getRssi());
		JsonUtils2.put(json, JsonTypes.keys.MACAddress, 		this.getMacAddress());
		// The timestamp is reported as a formatted UTC string and the system code as hex, unlike
		// their numeric columns.
		JsonUtils2.put(json, JsonTypes.keys.LastUpdate,			DateTimeUtils.formatUtc(this.getTimestamp()));
		JsonUtils2.put(json, JsonTypes.keys.SystemCode,			NumberUtils.formatHex(this.getSystemCode()));
		JsonUtils2.put(json, JsonTypes.keys.BatteryCapacity,	this.getBatteryCapacity());
		JsonUtils2.put(json, JsonTypes.keys.EventCounter,		this.getEventCounter());
		JsonUtils2.put(json, JsonTypes.keys.EventData,			FormatUtils.toHex(this.getEventData()));
		JsonUtils2.put(json, JsonTypes.keys.DoorUnlocked,		this.getDoorUnlocked());
		JsonUtils2.put(json, JsonTypes.keys.DoorOpen,			this.getDoorOpen());
		JsonUtils2.put(json, JsonTypes.keys.Deadbolt,			this.getDeadbolt());
		// rtcReset is reported under the key RTCResetRequired.
		JsonUtils2.put(json, JsonTypes.keys.RTCResetRequired,				this.getRtcReset());
		JsonUtils2.put(json, JsonTypes.keys.ScanId, 			this.getScanId());
		JsonUtils2.put(json, JsonTypes.keys.IsFullBeacon,		this.getIsFullBeacon());
		JsonUtils2.put(json, JsonTypes.keys.IsAppBackgrounded,	this.getIsBackground());
		JsonUtils2.put(json, JsonTypes.keys.IsPhoneLocked,		this.getIsPhoneLocked());
		JsonUtils2.put(json, JsonTypes.keys.FrameworkVersion,	this.getFrameworkVersion());
		JsonUtils2.put(json, JsonTypes.keys.OsVersion,			this.getOsVersion());
		JsonUtils2.put(json, JsonTypes.keys.OsPlatform,			this.getOsPlatform());
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		ParcelJsonUtils.fillFromJson(this, json);
	}
	
	
	
	
	// ******************** Parcelable Support ********************
	
	@Override
	public void readParcel(Parcel in) {
		ParcelJsonUtils.readFromParcel(this, in);
	}
	

	@Override
	public void writeParcel(Parcel dest, int flags) {
		ParcelJsonUtils.writeToParcel(this, dest, flags);
	}
	
	
	
	
	// ******************** Property Types ********************
	
	public static final class TableNames {
		
		public static final String BeaconData = "tr_beacon";
		
		public static final class ColumnTypes {

			/**
			 * SQLite gives any declared type containing INT integer affinity, so the (4) and (8)
			 * sizes do not limit the stored values. Only the RecordId type makes the column the
			 * auto-assigned row key.
			 */
			public static final String RecordId = "INTEGER PRIMARY KEY AUTOINCREMENT";
			public static final String String = "TEXT";
			public static final String Blob = "BLOB";
			public static final String Integer = "INTEGER(4)";
			public static final String Long = "INTEGER(8)";
			
		}
		
	}
	
	public static final class LocalColumnNames {

		// Reusable column names.
		
		public static final String RecordId = "id";
		public static final String MacAddress = "mac";
		public static final String Rssi = "rssi";
		public static final String RawData = "beacon_data";
		public static final String SerialNumber = "serial_number";
		public static final String SystemCode = "system_code";
		public static final String Timestamp = "timestamp";
		public static final String ScanId = "scan_id";
		public static final String IsFullBeacon = "is_full_beacon";
		public static final String IsBackground = "is_background";
		public static final String IsPhoneLocked = "is_phone_locked";
		public static final String FrameworkVersion = "framework_version";
		public static final String OsVersion = "os_version";
		public static final String OsPlatform = "os_platform";
		/**
		 * The constant is named BatteryLevel but holds "battery_capacity"; the string value is the
		 * column name that gets stored.
		 */
		public static final String BatteryLevel = "battery_capacity";
		public static final String EventCounter = "event_counter";
		public static final String EventData = "event_data";
		public static final String DoorUnlocked = "door_unlocked";
		public static final String DoorOpen = "door_open";
		public static final String Deadbolt = "deadbolt";
		public static final String RtcReset = "rtc_reset";
	}
	
	public static final class JsonTypes {
		/**
		 * These strings are the key names in reports. Several are spelled differently from the
		 * matching column names, for example ScanID, OSVersion and Platform.
		 */
		public static final class keys {
			public static final String SerialNumber = "SerialNumber";
			public static final String RSSI = "RSSI";
			public static final String MACAddress = "MACAddress";
			public static final String LastUpdate = "LastUpdate";
			public static final String SystemCode = "SystemCode";
			
			public static final String BatteryCapacity = "BatteryCapacity";
			public static final String EventCounter = "EventCounter";
			public static final String EventData = "EventData";
			public static final String DoorUnlocked = "DoorUnlocked";
			public static final String DoorOpen = "DoorOpen";
			public static final String Deadbolt = "Deadbolt";
			public static final String RTCResetRequired = "RTCResetRequired";
			
			public static final String ScanId = "ScanID";
			public static final String IsFullBeacon = "IsFullBeacon";
			public static final String IsAppBackgrounded = "IsAppBackgrounded";
			public static final String IsPhoneLocked = "IsPhoneLocked";
			public static final String FrameworkVersion = "FrameworkVersion";
			public static final String OsVersion = "OSVersion";
			public static final String OsPlatform = "Platform";
			
		}
	}
	
	
}
