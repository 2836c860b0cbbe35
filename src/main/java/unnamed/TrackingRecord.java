/*
 * Defines the data record for one logged broker operation and how it is stored in the local
 * "tr_tracking" table and turned into JSON for reporting. Static helpers build column maps, column
 * lists and migration statement lists that raise the table from earlier layouts to later ones, and
 * they map command and failure codes to operation codes and labels. An instance is usually filled
 * from a BrokerEvent by fillFromEvent or from a database row by loadFromCursor. It is written back
 * with toContentValues and serialized by buildJson. The free-form diagnostics travel as a JSON
 * string in additionalNotes, which buildJson either nests as text or merges flat.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;

import com.brivono.fs.trframework.BrokerCommand;
import com.brivono.fs.trframework.ByteUtils2;
import com.brivono.fs.trframework.ConnectionState;
import com.brivono.fs.trframework.TRError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance per tracked operation; every field is a boxed or reference type, so null means the
 * value was never set or the column was empty.
 */
public final class TrackingRecord implements DatabaseEntity, ReportableRecord
{
   /**
    * Returns a new mutable HashMap of column name to SQL type for the first table layout, which
    * later layouts extend. Because each call builds a fresh map, callers such as
    * columnTypesWithCounters can add entries without touching any other caller's map. HashMap
    * keeps no order, so any column order in a created table comes from how SqlUtil.createTable
    * walks the map, not from the order of the put calls.
    */
   public static Map<String, String> baseColumnTypes()
   {
      Map<String, String> costMap = new HashMap();
      costMap.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
      costMap.put("operation_code", "INTEGER(4)");
      costMap.put("key_serial", "INTEGER(8)");
      costMap.put("device_serial", "INTEGER(8)");
      costMap.put("device_system_code", "INTEGER(8)");
      costMap.put("activity_timestamp", "INTEGER(8)");
      costMap.put("key_timestamp", "INTEGER(8)");
      costMap.put("device_battery_status", "BLOB");
      costMap.put("latitude", "REAL");
      costMap.put("longitude", "REAL");
      costMap.put("location_accuracy", "REAL");
      costMap.put("location_timestamp", "INTEGER(8)");
      costMap.put("operation_reason", "TEXT");
      costMap.put("opt_field0", "TEXT");
      costMap.put("opt_field1", "TEXT");
      costMap.put("remote_programming_id", "INTEGER(8)");
      costMap.put("action_duration", "INTEGER(8)");
      costMap.put("keybox_comm_duration", "INTEGER(8)");
      costMap.put("keyholder_info", "TEXT");

      // These two columns belong to the first layout too; download_type receives 0 from the
      // constructor unless a caller or a loaded row sets another value.
      costMap.put("download_type", "INTEGER(4)");
      costMap.put("broker_reference_time", "INTEGER(8)");

      return (costMap);
   }

   /**
    * Lists the same 21 columns as baseColumnTypes, in a fixed order; upgradeStatementsV1 passes it
    * as the column list copied from the old table into the rebuilt one.
    */
   public static String[] baseColumnNames()
   {
      String[] costCols = new String[]{"id", "operation_code", "key_serial", "device_serial", "device_system_code", "activity_timestamp", "key_timestamp", "device_battery_status", "latitude", "longitude", "location_accuracy", "location_timestamp", "operation_reason", "opt_field0", "opt_field1", "remote_programming_id", "action_duration", "keybox_comm_duration", "keyholder_info", "download_type", "broker_reference_time"};
      return (costCols);
   }

   /**
    * Builds the rebuild migration for the first layout as four statements that must run in this
    * order: rename the live table aside, create a new table under the original name, copy the
    * listed columns across, then drop the renamed copy. Creating first would clash with the
    * existing name, and dropping before the copy would lose the rows.
    */
   public static ArrayList<String> upgradeStatementsV1()
   {
      ArrayList<String> costSql = new ArrayList();
      costSql.add(SqlUtil.renameTable("tr_tracking", "tr_tracking_old"));
      costSql.add(SqlUtil.createTable("tr_tracking", baseColumnTypes(), null));
      costSql.add(SqlUtil.copyTableData("tr_tracking_old", "tr_tracking", baseColumnNames()));
      costSql.add(SqlUtil.dropTable("tr_tracking_old"));
      return (costSql);
   }

   /**
    * Extends the base column map with the per-operation counters and error codes, giving 33
    * columns that columnNamesWithCounters names in order.
    */
   public static Map<String, String> columnTypesWithCounters()
   {
      Map<String, String> costCols = baseColumnTypes();
      costCols.put("connect_retries", "INTEGER(8)");
      costCols.put("keybox_error_code", "INTEGER(8)");
      costCols.put("tr_error_code", "INTEGER(8)");
      costCols.put("last_command_id", "INTEGER(8)");
      costCols.put("rx_missed_packet_request_count", "INTEGER(8)");
      costCols.put("rx_total_packets", "INTEGER(8)");
      costCols.put("tx_missed_packet_request_count", "INTEGER(8)");
      costCols.put("tx_retry_packets", "INTEGER(8)");
      costCols.put("tx_total_packets", "INTEGER(8)");
      costCols.put("broker_time_adjustment", "INTEGER(8)");
      costCols.put("log_tag", "INTEGER(8)");
      costCols.put("kb_action", "TEXT");
      return (costCols);
   }

   /**
    * Column order for the counters layout: the 21 base columns followed by the 12 counter columns
    * added in columnTypesWithCounters.
    */
   public static String[] columnNamesWithCounters()
   {
      String[] costCols = new String[]{"id", "operation_code", "key_serial", "device_serial", "device_system_code", "activity_timestamp", "key_timestamp", "device_battery_status", "latitude", "longitude", "location_accuracy", "location_timestamp", "operation_reason", "opt_field0", "opt_field1", "remote_programming_id", "action_duration", "keybox_comm_duration", "keyholder_info", "download_type", "broker_reference_time", "connect_retries", "keybox_error_code", "tr_error_code", "last_command_id", "rx_missed_packet_request_count", "rx_total_packets", "tx_missed_packet_request_count", "tx_retry_packets", "tx_total_packets", "broker_time_adjustment", "log_tag", "kb_action"};
      return (costCols);
   }

   /**
    * Same rename, create, copy, drop sequence as upgradeStatementsV1, but it rebuilds the table
    * with the counters layout and uses its own temporary table name so it cannot collide with the
    * first migration's name.
    */
   public static ArrayList<String> upgradeStatementsV2()
   {
      ArrayList<String> costSql = new ArrayList();
      costSql.add(SqlUtil.renameTable("tr_tracking", "tr_tracking_old_v2"));
      costSql.add(SqlUtil.createTable("tr_tracking", columnTypesWithCounters(), null));
      costSql.add(SqlUtil.copyTableData("tr_tracking_old_v2", "tr_tracking", columnNamesWithCounters()));
      costSql.add(SqlUtil.dropTable("tr_tracking_old_v2"));
      return (costSql);
   }

   /**
    * Builds on columnTypesWithHostSession, not directly on the counters map, so the result holds
    * base, counters, host_session_id and the seven duration, beacon and session columns: 41 in
    * all.
    */
   public static Map<String, String> columnTypesWithDurations()
   {
      Map<String, String> costCols = columnTypesWithHostSession();
      costCols.put("connect_duration", "INTEGER(8)");
      costCols.put("user_intent_duration", "INTEGER(8)");
      costCols.put("active_duration", "INTEGER(8)");
      costCols.put("beacon_mfg_data", "BLOB");
      costCols.put("device_rssi_level", "INTEGER(4)");
      costCols.put("session_intent", "TEXT");
      costCols.put("session_state_on_intent", "TEXT");
      return (costCols);
   }

   /**
    * Ordered list of the 41 columns in columnTypesWithDurations; upgradeStatementsV4 copies
    * exactly these columns from the old table.
    */
   public static String[] columnNamesWithDurations()
   {
      String[] costCols = new String[]{"id", "operation_code", "key_serial", "device_serial", "device_system_code", "activity_timestamp", "key_timestamp", "device_battery_status", "latitude", "longitude", "location_accuracy", "location_timestamp", "operation_reason", "opt_field0", "opt_field1", "remote_programming_id", "action_duration", "keybox_comm_duration", "keyholder_info", "download_type", "broker_reference_time", "connect_retries", "keybox_error_code", "tr_error_code", "last_command_id", "rx_missed_packet_request_count", "rx_total_packets", "tx_missed_packet_request_count", "tx_retry_packets", "tx_total_packets", "broker_time_adjustment", "log_tag", "kb_action", "host_session_id", "connect_duration", "user_intent_duration", "active_duration", "beacon_mfg_data", "device_rssi_level", "session_intent", "session_state_on_intent"};
      return (costCols);
   }

   /**
    * In-place alternative to upgradeStatementsV4: seven single-column additions with the same
    * names and types that columnTypesWithDurations adds, leaving existing rows and columns where
    * they are.
    */
   public static ArrayList<String> addDurationAndRssiColumns()
   {
      ArrayList<String> costSql = new ArrayList();
      costSql.add(SqlUtil.addColumn("tr_tracking", "connect_duration", "INTEGER(8)"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "user_intent_duration", "INTEGER(8)"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "active_duration", "INTEGER(8)"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "beacon_mfg_data", "BLOB"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "device_rssi_level", "INTEGER(4)"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "session_intent", "TEXT"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "session_state_on_intent", "TEXT"));
      return (costSql);
   }

   /**
    * Rebuild migration for the durations layout, again in rename, create, copy, drop order so the
    * new table can take the original name before rows move across.
    */
   public static ArrayList<String> upgradeStatementsV4()
   {
      ArrayList<String> costSql = new ArrayList();
      costSql.add(SqlUtil.renameTable("tr_tracking", "tr_tracking_old_v4"));
      costSql.add(SqlUtil.createTable("tr_tracking", columnTypesWithDurations(), null));
      costSql.add(SqlUtil.copyTableData("tr_tracking_old_v4", "tr_tracking", columnNamesWithDurations()));
      costSql.add(SqlUtil.dropTable("tr_tracking_old_v4"));
      return (costSql);
   }

   /**
    * Adds the single additional_notes column in place; additionalNotes holds the JSON text that
    * fillFromEvent builds.
    */
   public static ArrayList<String> additionalNotesColumnMigration()
   {
      ArrayList<String> costSql = new ArrayList();
      costSql.add(SqlUtil.addColumn("tr_tracking", "additional_notes", "TEXT"));
      return (costSql);
   }

   /**
    * The durations map plus additional_notes, 42 columns; it does not include install_event, which
    * addInstallEventColumn adds separately.
    */
   public static Map<String, String> columnTypesWithNotes()
   {
      Map<String, String> costCols = columnTypesWithDurations();
      costCols.put("additional_notes", "TEXT");
      return (costCols);
   }

   /**
    * The 42 columns of columnTypesWithNotes in copy order, matching columnNamesWithDurations with
    * additional_notes at the end.
    */
   public static String[] columnNamesWithNotes()
   {
      String[] costCols = new String[]{"id", "operation_code", "key_serial", "device_serial", "device_system_code", "activity_timestamp", "key_timestamp", "device_battery_status", "latitude", "longitude", "location_accuracy", "location_timestamp", "operation_reason", "opt_field0", "opt_field1", "remote_programming_id", "action_duration", "keybox_comm_duration", "keyholder_info", "download_type", "broker_reference_time", "connect_retries", "keybox_error_code", "tr_error_code", "last_command_id", "rx_missed_packet_request_count", "rx_total_packets", "tx_missed_packet_request_count", "tx_retry_packets", "tx_total_packets", "broker_time_adjustment", "log_tag", "kb_action", "host_session_id", "connect_duration", "user_intent_duration", "active_duration", "beacon_mfg_data", "device_rssi_level", "session_intent", "session_state_on_intent", "additional_notes"};
      return (costCols);
   }

   /**
    * Rebuild migration for the notes layout; it parks the old rows under the same temporary name
    * that upgradeStatementsV4 uses, so the two lists are meant to run as separate steps, each
    * ending with its own drop.
    */
   public static ArrayList<String> upgradeStatementsWithNotes()
   {
      ArrayList<String> costSql = new ArrayList();
      costSql.add(SqlUtil.renameTable("tr_tracking", "tr_tracking_old_v4"));
      costSql.add(SqlUtil.createTable("tr_tracking", columnTypesWithNotes(), null));
      costSql.add(SqlUtil.copyTableData("tr_tracking_old_v4", "tr_tracking", columnNamesWithNotes()));
      costSql.add(SqlUtil.dropTable("tr_tracking_old_v4"));
      return (costSql);
   }

   /**
    * Adds host_session_id to a fresh counters map, giving 34 columns; columnTypesWithDurations
    * starts from this map.
    */
   public static Map<String, String> columnTypesWithHostSession()
   {
      Map<String, String> costCols = columnTypesWithCounters();
      costCols.put("host_session_id", "TEXT");
      return (costCols);
   }

   /**
    * One in-place statement adding the install_event column that getColumnNames lists last and
    * that loadFromCursor reads into installEvent.
    */
   public static ArrayList<String> addInstallEventColumn()
   {
      ArrayList<String> costSql = new ArrayList();
      costSql.add(SqlUtil.addColumn("tr_tracking", "install_event", "INTEGER(1)"));
      return (costSql);
   }

   /**
    * Ordered list of the 34 columns in the host-session layout, used by upgradeStatementsV3 for
    * its copy step.
    */
   public static String[] columnNamesWithHostSession()
   {
      String[] costCols = new String[]{"id", "operation_code", "key_serial", "device_serial", "device_system_code", "activity_timestamp", "key_timestamp", "device_battery_status", "latitude", "longitude", "location_accuracy", "location_timestamp", "operation_reason", "opt_field0", "opt_field1", "remote_programming_id", "action_duration", "keybox_comm_duration", "keyholder_info", "download_type", "broker_reference_time", "connect_retries", "keybox_error_code", "tr_error_code", "last_command_id", "rx_missed_packet_request_count", "rx_total_packets", "tx_missed_packet_request_count", "tx_retry_packets", "tx_total_packets", "broker_time_adjustment", "log_tag", "kb_action", "host_session_id"};
      return (costCols);
   }

   /**
    * In-place alternative to upgradeStatementsV3 for adding only the host session column.
    */
   public static ArrayList<String> hostSessionColumnMigration()
   {
      ArrayList<String> costSql = new ArrayList();
      costSql.add(SqlUtil.addColumn("tr_tracking", "host_session_id", "TEXT"));
      return (costSql);
   }

   /**
    * Rebuild migration for the host-session layout with its own temporary table name, following
    * the same four-step order as the other rebuilds.
    */
   public static ArrayList<String> upgradeStatementsV3()
   {
      ArrayList<String> costSql = new ArrayList();
      costSql.add(SqlUtil.renameTable("tr_tracking", "tr_tracking_old_v3"));
      costSql.add(SqlUtil.createTable("tr_tracking", columnTypesWithHostSession(), null));
      costSql.add(SqlUtil.copyTableData("tr_tracking_old_v3", "tr_tracking", columnNamesWithHostSession()));
      costSql.add(SqlUtil.dropTable("tr_tracking_old_v3"));
      return (costSql);
   }

   /**
    * In-place addition of the 12 counter columns listed in columnTypesWithCounters, one statement
    * per column.
    */
   public static ArrayList<String> addErrorCounterColumns()
   {
      ArrayList<String> costSql = new ArrayList();
      costSql.add(SqlUtil.addColumn("tr_tracking", "connect_retries", "INTEGER(8)"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "keybox_error_code", "INTEGER(8)"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "tr_error_code", "INTEGER(8)"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "last_command_id", "INTEGER(8)"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "rx_missed_packet_request_count", "INTEGER(8)"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "rx_total_packets", "INTEGER(8)"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "tx_missed_packet_request_count", "INTEGER(8)"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "tx_retry_packets", "INTEGER(8)"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "tx_total_packets", "INTEGER(8)"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "broker_time_adjustment", "INTEGER(8)"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "log_tag", "TEXT"));
      costSql.add(SqlUtil.addColumn("tr_tracking", "kb_action", "INTEGER(8)"));
      return (costSql);
   }

   /**
    * Maps a broker command to the operation code stored for a successful session. Only the seven
    * listed commands have codes; every other command leaves the starting value 0xffffffff, which
    * is -1 as an int. For example StartHostSession gives 49 and FlashFirmware gives -1.
    */
   public static int frameworkCodeOf(BrokerCommand command)
   {
      int costMapCode = 0xffffffff;
      switch (command)
      {
         case ObtainKey:
            costMapCode = 0;
            break;
         case ReadBrokerConfig:
            costMapCode = 2;
            break;
         case WriteBrokerConfig:
            costMapCode = 3;
            break;
         case StartHostSession:
            costMapCode = 49;
            break;
         case EndHostSession:
            costMapCode = 50;
            break;
         case HostCommand:
            costMapCode = 51;
            break;
         case RemoteRtcUpdate:
            costMapCode = 48;
            break;
      }
      return (costMapCode);
   }

   // Operation code of a session event: the command's code on success, else one derived from the failure code
   public static int operationCodeForSession(BrokerEvent event)
   {
      // Stays -1 when the event's config carries no priority, so such events never reach either
      // mapping.
      int costValue = 0xffffffff;
      
      if (event.config.priority != null)
      {
         if (event.exitCode == 0)
         {
            costValue = frameworkCodeOf(event.command);
         }
         else
         {
            costValue = mapProtocolCode(event.exitCode);
         }
      }
      
      return (costValue);
   }

   /**
    * Turns a stored command code back into a display label. BrokerCommand.fromCode may return
    * null, and commands outside the switch also leave the label null; both cases fall through to
    * "Unknown-" plus the number, formatted with Locale.US so the digits do not vary with the
    * device locale. For example a code that resolves to HostCommand yields "Host Command", while
    * an unresolved 999 yields "Unknown-999".
    */
   public static String operationLabelOf(int code)
   {
      String costLabel = null;
      BrokerCommand command = BrokerCommand.fromCode(code);
      if (command != null)
      {
         switch (command)
         {
            case ReadBrokerConfig:
               costLabel = "Read Broker Config";
               break;
            case WriteBrokerConfig:
               costLabel = "Write Broker Config";
               break;
            case ObtainKey:
               costLabel = "Open Device";
               break;
            case WriteRtc:
               costLabel = "Write RTC";
               break;
            case ReadAllVersions:
               costLabel = "Read All Versions";
               break;
            case ReadOneVersion:
               costLabel = "Read One Version";
               break;
            case RemoteProgram:
               costLabel = "Remote Program";
               break;
            case VerifyAuthPermission:
               costLabel = "Verify Auth Permission";
               break;
            case ProgramBroker:
               costLabel = "Program Broker";
               break;
            case FlashFirmware:
               costLabel = "Flash Firmware";
               break;
            case StartHostSession:
               costLabel = "Start Host Session";
               break;
            case EndHostSession:
               costLabel = "End Host Session";
               break;
            case HostCommand:
               costLabel = "Host Command";
               break;
            case RemoteRtcUpdate:
               costLabel = "Remote RTC Update";
               break;
            case None:
               costLabel = "None";
               break;
         }
      }
      
      if (costLabel == null) {
         costLabel = String.format(Locale.US, "Unknown-%d", code);
      }
      return (costLabel);
   }

   // Maps a framework failure code to the operation code reported for the failed operation
   public static int mapProtocolCode(int trCode)
   {
      // Groups the listed failure codes into operation codes 35 through 39; any code not listed,
      // including 0, falls to the default 40. For example 36940 gives 37, 36984 gives 36, and
      // 12345 gives 40.
      int costCode;
      switch (trCode)
      {
         case 39447:
            costCode = 35;
            break;
         case 39457:
         case 39466:
         case 39468:
         case 39469:
         case 39470:
            costCode = 34;
            break;
         case 36903:
         case 36982:
         case 36983:
         case 36984:
         case 36985:
         case 36986:
         case 36989:
            costCode = 36;
            break;
         case 36940:
            costCode = 37;
            break;
         case 36977:
         case 36978:
         case 36979:
            costCode = 38;
            break;
         case 36992:
            costCode = 39;
            break;
         default:
            costCode = 40;
      }
      return (costCode);
   }

   /**
    * Location values come from brokerEvent.location in fillFromEvent and stay null when the event
    * has no location.
    */
   public Double latitude;
   public Double longitude;
   public Double locationAccuracy;
   public Long activityTimestamp;
   /**
    * Raw battery bytes from the device; getBatteryLevel reads only the start of the array and only
    * when it holds at least two bytes.
    */
   public byte[] deviceBatteryStatus;
   public Long locationTimestamp;
   public String operationReason;
   public String optField0;
   public String optField1;
   public Long keySerial;
   public Long keyTimestamp;
   public Long deviceSerial;
   public Long deviceSystemCode;
   public Long remoteProgrammingId;
   public Long actionDuration;
   public Long keyboxCommDuration;
   /**
    * Not set by fillFromEvent; a caller assigns it, for instance from operationCodeForSession,
    * before getOperationCodeHex formats it.
    */
   public Integer operationCode;
   /**
    * Value of the autoincrement id column; getWhereArgs uses it to address this row for updates
    * and deletes.
    */
   public Long recordId;
   public Integer downloadType;
   public Long brokerReferenceTime;
   public String keyholderInfo;
   public Long connectRetries;
   public Long keyboxErrorCode;
   public Long trErrorCode;
   public Long lastCommandId;
   public Long rxMissedRequestCount;
   public Long rxTotalPackets;
   public Long txRetryPackets;
   public Long txMissedRequestCount;
   public Long txTotalPackets;
   public String logTag;
   /**
    * Holds the code of the event's command; getKbActionLabel and appendNotesFields turn it into a
    * label with operationLabelOf.
    */
   public Long kbAction;
   public Long brokerTimeAdjustment;
   public Long connectDuration;
   public Long userIntentDuration;
   public Long activeDuration;
   public byte[] beaconMfgData;
   public Integer deviceRssiLevel;
   public String sessionIntent;
   public String sessionStateOnIntent;
   public String hostSessionId;
   /**
    * Has no setter here; it is filled only by loadFromCursor and written by toContentValues, and
    * buildJson reports null and false both as 0.
    */
   public Boolean installEvent;
   /**
    * JSON object text built at the end of fillFromEvent; appendAdditionalNotes parses it back and
    * merges its keys into report output.
    */
   public String additionalNotes;

   /**
    * Starts every new record with download type 0 so a record built from an event reports 0 unless
    * a caller changes it; loadFromCursor replaces it with the stored value.
    */
   public TrackingRecord() {
      setDownloadType(0);
   }

   public final Double getLatitude()
   {
      return latitude;
   }

   public final void setLatitude(Double latitude)
   {
      this.latitude = latitude;
   }

   public final Double getLongitude()
   {
      return longitude;
   }

   public final void setLongitude(Double longitude)
   {
      this.longitude = longitude;
   }

   public final Double getLocationAccuracy()
   {
      return locationAccuracy;
   }

   public final void setLocationAccuracy(Double locationAccuracy)
   {
      this.locationAccuracy = locationAccuracy;
   }

   public final byte[] getDeviceBatteryStatus()
   {
      return deviceBatteryStatus;
   }

   public final void setDeviceBatteryStatus(byte[] deviceBatteryStatus)
   {
      this.deviceBatteryStatus = deviceBatteryStatus;
   }

   public final Long getLocationTimestamp()
   {
      return locationTimestamp;
   }

   public final void setLocationTimestamp(Long locationTimestamp)
   {
      this.locationTimestamp = locationTimestamp;
   }

   public final String getOperationReason()
   {
      return operationReason;
   }

   public final void setOperationReason(String operationReason)
   {
      this.operationReason = operationReason;
   }

   public final String getOptField0()
   {
      return optField0;
   }

   public final void setOptField0(String optField0)
   {
      this.optField0 = optField0;
   }

   public final String getOptField1()
   {
      return optField1;
   }

   public final void setOptField1(String optField1)
   {
      this.optField1 = optField1;
   }

   public Long getKeySerial()
   {
      return keySerial;
   }

   public void setKeySerial(Long keySerial)
   {
      this.keySerial = keySerial;
   }

   public Long getKeyTimestamp()
   {
      return keyTimestamp;
   }

   public void setKeyTimestamp(Long keyTimestamp)
   {
      this.keyTimestamp = keyTimestamp;
   }

   public Long getDeviceSerial()
   {
      return deviceSerial;
   }

   public void setDeviceSerial(Long deviceSerial)
   {
      this.deviceSerial = deviceSerial;
   }

   public final Long getDeviceSystemCode()
   {
      return deviceSystemCode;
   }

   public final void setDeviceSystemCode(Long deviceSystemCode)
   {
      this.deviceSystemCode = deviceSystemCode;
   }

   public final Long getRemoteProgrammingId()
   {
      return remoteProgrammingId;
   }

   public final void setRemoteProgrammingId(Long remoteProgrammingId)
   {
      this.remoteProgrammingId = remoteProgrammingId;
   }

   public final Long getActionDuration()
   {
      return actionDuration;
   }

   public final void setActionDuration(Long actionDuration)
   {
      this.actionDuration = actionDuration;
   }

   public final Long getKeyboxCommDuration()
   {
      return keyboxCommDuration;
   }

   public final void setKeyboxCommDuration(Long keyboxCommDuration)
   {
      this.keyboxCommDuration = keyboxCommDuration;
   }

   public String getKeyholderInfo()
   {
      return keyholderInfo;
   }

   public void setKeyholderInfo(String keyholderInfo)
   {
      this.keyholderInfo = keyholderInfo;
   }

   public final Integer getDownloadType()
   {
      return downloadType;
   }

   public void setDownloadType(Integer downloadType)
   {
      this.downloadType = downloadType;
   }

   public final Long getBrokerReferenceTime()
   {
      return brokerReferenceTime;
   }

   public final void setBrokerReferenceTime(Long brokerReferenceTime)
   {
      this.brokerReferenceTime = brokerReferenceTime;
   }

   public final Long getConnectRetries()
   {
      return connectRetries;
   }

   public final void setConnectRetries(Long connectRetries)
   {
      this.connectRetries = connectRetries;
   }

   public final Long getKeyboxErrorCode()
   {
      return keyboxErrorCode;
   }

   public final void setKeyboxErrorCode(Long keyboxErrorCode)
   {
      this.keyboxErrorCode = keyboxErrorCode;
   }

   public final Long getTrErrorCode()
   {
      return trErrorCode;
   }

   public final void setTrErrorCode(Long trErrorCode)
   {
      this.trErrorCode = trErrorCode;
   }

   public final Long getLastCommandId()
   {
      return lastCommandId;
   }

   public final void setLastCommandId(Long lastCommandId)
   {
      this.lastCommandId = lastCommandId;
   }

   public final Long getRxMissedRequestCount()
   {
      return rxMissedRequestCount;
   }

   public final void setRxMissedRequestCount(Long rxMissedRequestCount)
   {
      this.rxMissedRequestCount = rxMissedRequestCount;
   }

   public final Long getRxTotalPackets()
   {
      return rxTotalPackets;
   }

   public final void setRxTotalPackets(Long rxTotalPackets)
   {
      this.rxTotalPackets = rxTotalPackets;
   }

   public final Long getTxRetryPackets()
   {
      return txRetryPackets;
   }

   public final void setTxRetryPackets(Long txRetryPackets)
   {
      this.txRetryPackets = txRetryPackets;
   }

   public final Long getTxMissedRequestCount()
   {
      return txMissedRequestCount;
   }

   public final void setTxMissedRequestCount(Long txMissedRequestCount)
   {
      this.txMissedRequestCount = txMissedRequestCount;
   }

   public final Long getTxTotalPackets()
   {
      return txTotalPackets;
   }

   public final void setTxTotalPackets(Long txTotalPackets)
   {
      this.txTotalPackets = txTotalPackets;
   }

   public final Long getBrokerTimeAdjustment()
   {
      return brokerTimeAdjustment;
   }

   public final void setBrokerTimeAdjustment(Long brokerTimeAdjustment)
   {
      this.brokerTimeAdjustment = brokerTimeAdjustment;
   }

   public String getLogTag()
   {
      return logTag;
   }

   public final void setLogTag(String logTag)
   {
      this.logTag = logTag;
   }

   public final Long getKbAction()
   {
      return kbAction;
   }

   public final void setKbAction(Long kbAction)
   {
      this.kbAction = kbAction;
   }

   public final Long getUserIntentDuration()
   {
      return userIntentDuration;
   }

   public final void setUserIntentDuration(Long userIntentDuration)
   {
      this.userIntentDuration = userIntentDuration;
   }

   public final Long getActiveDuration()
   {
      return activeDuration;
   }

   public final void setActiveDuration(Long activeDuration)
   {
      this.activeDuration = activeDuration;
   }

   public final byte[] getBeaconMfgData()
   {
      return beaconMfgData;
   }

   public final void setBeaconMfgData(byte[] beaconMfgData)
   {
      this.beaconMfgData = beaconMfgData;
   }

   public final Integer getDeviceRssiLevel()
   {
      return deviceRssiLevel;
   }

   public final void setDeviceRssiLevel(Integer deviceRssiLevel)
   {
      this.deviceRssiLevel = deviceRssiLevel;
   }

   public final String getSessionIntent()
   {
      return sessionIntent;
   }

   public final void setSessionIntent(String sessionIntent)
   {
      this.sessionIntent = sessionIntent;
   }

   public final String getSessionStateOnIntent()
   {
      return sessionStateOnIntent;
   }

   public final void setSessionStateOnIntent(String sessionStateOnIntent)
   {
      this.sessionStateOnIntent = sessionStateOnIntent;
   }

   public final String getHostSessionId()
   {
      return hostSessionId;
   }

   public final void setHostSessionId(String hostSessionId)
   {
      this.hostSessionId = hostSessionId;
   }

   public final String getAdditionalNotes()
   {
      return additionalNotes;
   }

   public final void setAdditionalNotes(String additionalNotes)
   {
      this.additionalNotes = additionalNotes;
   }

   public Integer getOperationCode()
   {
      return operationCode;
   }

   /**
    * Formats operationCode as upper-case hex padded on the left with '0' to at least two
    * characters. For example 51 gives "33" and 5 gives "05"; -1 gives "FFFFFFFF" because padding
    * only lengthens short strings.
    */
   public final String getOperationCodeHex()
   {
      return NumberUtils.padLeft(Integer.toHexString(operationCode).toUpperCase(), '0', 2);
   }


   public void setOperationCode(Integer operationCode)
   {
      this.operationCode = operationCode;
   }

   public Long getRecordId()
   {
      return recordId;
   }

   public void setRecordId(Long recordId)
   {
      this.recordId = recordId;
   }

   public Long getActivityTimestamp()
   {
      return activityTimestamp;
   }

   public void setActivityTimestamp(Long activityTimestamp)
   {
      this.activityTimestamp = activityTimestamp;
   }

   /**
    * Copies one broker event into this record: identity and timing values, packet counters, error
    * codes, peripheral radio data, session intent and state, location, and a JSON notes blob. It
    * sets no operation code, key serial, keyholder info, reason, optional fields or install flag;
    * those stay as they were. The steps depend on order: the key timestamp is taken before the
    * serial fallback reads it, and the framework error code starts at 0 before a failure replaces
    * it.
    */
   public void fillFromEvent(BrokerEvent brokerEvent)
   {
      setDeviceBatteryStatus(brokerEvent.batteryStatus);
      setDeviceSerial(brokerEvent.serialNumberValue);
      setDeviceSystemCode(brokerEvent.bootCounter);
      setActivityTimestamp(brokerEvent.referenceTime);
      setActionDuration(brokerEvent.timing.frameTimer.getDurationMillis());
      setKeyboxCommDuration(brokerEvent.timing.getSegmentsElapsed());
      setActiveDuration(brokerEvent.timing.getElapsedTime());
      setUserIntentDuration(brokerEvent.timing.layoutTimer.getDurationMillis());
      setConnectDuration(brokerEvent.timing.getCoreElapsed());
      setBrokerReferenceTime(brokerEvent.brokerReferenceTime);
      // Counter values from the timing object are widened to long here because the table stores
      // them as 8-byte integers.
      setConnectRetries((long) brokerEvent.timing.getDepth());
      setTxMissedRequestCount((long) brokerEvent.timing.txStatusEvents);
      setTxRetryPackets((long) brokerEvent.timing.packetsResent);
      setTxTotalPackets((long) brokerEvent.timing.packetsSent);
      setRxMissedRequestCount((long) brokerEvent.timing.missingRequests);
      setRxTotalPackets((long) brokerEvent.timing.rejectedPackets);
      setBrokerTimeAdjustment((long) brokerEvent.adjustedTicks);
      setKeyboxErrorCode((long) brokerEvent.exitCode);
      setLastCommandId((long) brokerEvent.lastCommandCode);
      setKbAction((long) brokerEvent.command.code);
      setLogTag(brokerEvent.logTag);
      // Defaults the framework error to 0 so a successful event stores 0 rather than null; the
      // branch below replaces it only when the exit code is non-zero.
      setTrErrorCode(0L);
      setHostSessionId(brokerEvent.hostSessionId);
      setBeaconMfgData(brokerEvent.peripheral.getBeaconData());
      setDeviceRssiLevel(brokerEvent.peripheral.getRssi());
      setSessionIntent(brokerEvent.config.logLevel.toString());
      setSessionStateOnIntent(sessionStateName(brokerEvent.config.priority));
      // Taken here, before the serial fallback below, because that fallback copies this value into
      // the activity timestamp.
      setKeyTimestamp(System.currentTimeMillis());

      if (brokerEvent.exitCode != 0)
      {
         TRError error = brokerEvent.error;
         // Prefers the code carried by the event's error object; when there is none, the device
         // exit code is translated through TRError.fromDeviceCode instead. For example an exit
         // code of 0 skips this block entirely and the stored code stays 0.
         if (error != null && error.getErrorCode() != null) {
            setTrErrorCode((long) brokerEvent.error.getErrorCode().getCode());
         } else {
            setTrErrorCode((long) TRError.fromDeviceCode(brokerEvent.exitCode).getCode());
         }
      }

      // Without a device serial, take serial and system code from the device and use the key time
      Long costSerial = this.deviceSerial;
      // A null or zero serial from the event counts as missing; the peripheral's own serial and
      // secondary id replace both identity fields, and the activity time falls back to the key
      // time set above.
      if (costSerial == null || costSerial.longValue() == 0L)
      {
         this.deviceSerial = brokerEvent.peripheral.getSerialNumber();
         deviceSystemCode = brokerEvent.peripheral.getSecondaryId();
         setActivityTimestamp(getKeyTimestamp());
      }

      // Location fields are only written when the event carries a location, so records without one
      // keep null coordinates and timestamp.
      Location location = brokerEvent.location;
      if (location != null)
      {
         setLatitude(location.getLatitude());
         setLongitude(location.getLongitude());
         setLocationAccuracy((double) location.getAccuracy());
         setLocationTimestamp(location.getTime());
      }

      // Notes start from the event config's JSON and gain platform, OS version, a fixed version
      // string, permission id and connection flags, then the list of retry errors as a JSON array,
      // before the whole object is stored as text.
      JSONObject costNotes = brokerEvent.config.toJson();
      JsonUtils2.put(costNotes, "plat", PlatformInfo.getPlatform());
      JsonUtils2.put(costNotes, "osv", PlatformInfo.getOsVersion());
      JsonUtils2.put(costNotes, "fwv", "3.4.0.256");
      JsonUtils2.put(costNotes, "pId", brokerEvent.permissionId);
      JsonUtils2.put(costNotes, "connMode", brokerEvent.connectionFlags);
      ArrayList<String> retryErrors = brokerEvent.getRetryErrors();
      JSONArray costErrors = new JSONArray();
      for (String retryError : retryErrors) {
         costErrors.put(retryError);
      }
      JsonUtils2.put(costNotes, "retryErrors", costErrors);
      setAdditionalNotes(costNotes.toString());
   }

   /**
    * Resolves a state code to its ConnectionState name; both a null code and a code that fromCode
    * cannot resolve yield "None", so the stored session state is never null from fillFromEvent.
    */
   public final String sessionStateName(Integer stateCode)
   {
      if (stateCode != null)
      {
         ConnectionState state = ConnectionState.fromCode(stateCode);
         if (state != null) {
            return state.toString();
         }
      }
      return "None";
   }

   /**
    * Returns "Unknown" only when no action code is stored; a stored but unresolvable code still
    * goes through operationLabelOf and comes back as "Unknown-" plus the number.
    */
   public String getKbActionLabel()
   {
      String costLabel = "Unknown";
      Long action = getKbAction();
      if (action != null) {
         costLabel = operationLabelOf(action.intValue());
      }
      return (costLabel);
   }

   /**
    * The interface's JSON form is always the upload form, with notes nested as a single string.
    */
   @Override
   public JSONObject toJson()
   {
      return (buildJson(true));
   }

   /**
    * Builds the report JSON from the record's getters, formatting timestamps as UTC strings and
    * codes as upper-case hex. With reportOnly true the diagnostic fields are packed into one
    * "Notes" string; with false they are written as top-level keys of the same object. For example
    * a keybox error code of 255 appears as "FF", and a missing one passes null to formatHex and
    * comes out null.
    */
   public JSONObject buildJson(boolean reportOnly)
   {
      JSONObject costJson = new JSONObject();
      JsonUtils2.put(costJson, "DeviceSerial", getDeviceSerial());
      JsonUtils2.put(costJson, "KeySerial", getKeySerial());
      JsonUtils2.put(costJson, "ActivityDate", formatDate(getActivityTimestamp()));
      JsonUtils2.put(costJson, "OperationCode", getOperationCodeHex());
      JsonUtils2.put(costJson, "DownloadType", getDownloadType());

      JsonUtils2.put(costJson, "DeviceBatteryLevel", getBatteryLevel());

      JsonUtils2.put(costJson, "KeyholderInfo", getKeyholderInfo());

      JsonUtils2.put(costJson, "SystemCode", NumberUtils.toHex(getDeviceSystemCode()));
      JsonUtils2.put(costJson, "KeyTime", formatDate(getKeyTimestamp()));
      JsonUtils2.put(costJson, "Opt1", getOptField0());
      JsonUtils2.put(costJson, "Opt2", getOptField1());
      JsonUtils2.put(costJson, "GpsLatitude", getLatitude());
      JsonUtils2.put(costJson, "GpsLongitude", getLongitude());
      JsonUtils2.put(costJson, "GpsAccuracy", getLocationAccuracy());
      JsonUtils2.put(costJson, "GpsDate", formatDate(getLocationTimestamp()));
      JsonUtils2.put(costJson, "OperationReason", getOperationReason());
      JsonUtils2.put(costJson, "RemoteProgrammingCommandID", getRemoteProgrammingId());
      JsonUtils2.put(costJson, "OperationDurationMS", getActiveDuration());
      JsonUtils2.put(costJson, "OperationCommDurationMS", getKeyboxCommDuration());
      JsonUtils2.put(costJson, "OperationConnectDurationMS", getConnectDuration());
      JsonUtils2.put(costJson, "OperationTotalDurationMS", getActionDuration());
      JsonUtils2.put(costJson, "OperationUserIntentDurationMS", getUserIntentDuration());
      JsonUtils2.put(costJson, "HostEventDate", formatDate(getBrokerReferenceTime()));
      // KeyEntryDate is taken from the clock when the JSON is built, not from any stored field, so
      // building the same record twice can give different values.
      JsonUtils2.put(costJson, "KeyEntryDate", formatDate(System.currentTimeMillis()));
      JsonUtils2.put(costJson, "KeyboxErrorCode", formatHex(getKeyboxErrorCode()));
      JsonUtils2.put(costJson, "FrameworkErrorCode", formatHex(getTrErrorCode()));
      
      JsonUtils2.put(costJson, "SessionStartReason", getSessionIntent());
      JsonUtils2.put(costJson, "SessionStateOnIntent", getSessionStateOnIntent());

      // A null install flag counts as false, so the key is always present as 0 or 1.
      int installEventInt = installEvent != null && installEvent ? 1 : 0;
      JsonUtils2.put(costJson, "InstallEvent", installEventInt);

      if (reportOnly) {
         JsonUtils2.put(costJson, "Notes", formatNotesForUpload());
      } else {
         appendNotesFields(costJson);
      }
      
      return (costJson);
   }

   /**
    * Returns the level as decimal text read by ByteUtils2.readBcd2 from the first byte position; a
    * null array or one shorter than two bytes yields "0" instead of a read.
    */
   public final String getBatteryLevel()
   {
      byte[] costBytes = getDeviceBatteryStatus();
      int costLevel = 0;
      if ((costBytes != null) && (costBytes.length > 1)) {
         costLevel = ByteUtils2.readBcd2(costBytes, 0);
      }
      return (String.valueOf(costLevel));
   }

   /**
    * Parses the stored notes text and copies each of its keys into the given object. A null result
    * from the parser adds nothing, and any exception while reading keys is logged at debug level
    * and swallowed, so keys copied before the failure stay in the target.
    */
   public final void appendAdditionalNotes(JSONObject costJson)
   {
      try
      {
         JSONObject costExistingNotes = JsonUtils2.parseObject(getAdditionalNotes());
         if (costExistingNotes != null)
         {
            Iterator keyIterator = costExistingNotes.keys();
            while (keyIterator.hasNext()) {
               String key = (String)keyIterator.next();
               JsonUtils2.put(costJson, key, costExistingNotes.get(key));
            }
         }
      }
      catch (Exception costException)
      {
         AppLogger.debugCause (TrackingRecord.class, "appendAdditionalNotes", costException);
      }
   }

   /**
    * Writes the counter, command, session and radio diagnostics as short keys, then merges the
    * stored notes last; formatNotesForUpload and buildJson with reportOnly false both rely on it.
    */
   public final void appendNotesFields(JSONObject costJson)
   {
      JsonUtils2.put(costJson, "connRetry", getConnectRetries());
      JsonUtils2.put(costJson, "txTot", getTxTotalPackets());
      JsonUtils2.put(costJson, "rxTot", getRxTotalPackets());
      JsonUtils2.put(costJson, "txMiss", getTxMissedRequestCount());
      JsonUtils2.put(costJson, "rxMiss", getRxMissedRequestCount());
      JsonUtils2.put(costJson, "txRetry", getTxRetryPackets());
      JsonUtils2.put(costJson, "lastCmd", formatHex(getLastCommandId()));
      
      Long kbActionValue = kbAction;
      // The kbAction key is left out entirely when no action code is stored, rather than written
      // with an "Unknown" label.
      if (kbActionValue != null) {
         JsonUtils2.put(costJson, "kbAction", operationLabelOf(kbActionValue.intValue()));
      }
      JsonUtils2.put(costJson, "logTag", getLogTag());
      JsonUtils2.put(costJson, "hsId", hostSessionId);
      JsonUtils2.put(costJson, "rssi", getDeviceRssiLevel());
      // Beacon data is written as a hex string so the byte array survives in JSON text.
      JsonUtils2.put(costJson, "bcn", NumberUtils.bytesToHex(getBeaconMfgData()));

      appendAdditionalNotes(costJson);
   }

   /**
    * Returns null for null input, otherwise upper-case hex without padding. Negative values use
    * Long.toHexString's two's-complement form, for example -1 becomes "FFFFFFFFFFFFFFFF" and 255
    * becomes "FF".
    */
   public final String formatHex(Long hexCode)
   {
      String costValue = null;
      if (hexCode != null) {
         costValue = Long.toHexString(hexCode).toUpperCase();

      }
      return costValue;
   }

   /**
    * Delegates to DateTimeUtils.formatUtc, so the UTC string and the handling of a null timestamp
    * both come from that helper.
    */
   public final String formatDate(Long timestamp)
   {
      return DateTimeUtils.formatUtc(timestamp);
   }

   /**
    * Collects the diagnostics into a separate object and returns its text, logging the length and
    * content at debug level; buildJson stores this string under "Notes".
    */
   public final String formatNotesForUpload()
   {
      JSONObject costJson = new JSONObject();
      appendNotesFields(costJson);

      String costNotes = costJson.toString();
      AppLogger.debug(TrackingRecord.class, "formatNotesForUpload", String.format(Locale.US, "Notes for upload (%d) - %s", costNotes.length(), costNotes));
      return costNotes;
   }

   public final Long getConnectDuration()
   {
      return connectDuration;
   }

   @Override
   public String getTableName()
   {
      return "tr_tracking";
   }

   @Override
   public final String[] getWhereArgs()
   {
		// Uses the record id as the only argument for getWhereClause's placeholder, so the record
		// must have an id before an update or delete can target its row.
		return new String[]{String.valueOf(getRecordId())};
   }

   @Override
   public final String getWhereClause()
   {
		// Matches a single row by its primary key, with the value supplied through getWhereArgs
		// rather than inlined.
		return String.format("%s = ?", "id");
      
   }

   @Override
   public final String getSortOrder()
   {
      // Null leaves row order to the database.
      return null;
   }

   /**
    * The full current layout of 43 columns, including install_event, which none of the column-type
    * maps contain; getColumnTypes lists the same number of types, paired by position.
    */
   @Override
   public final String[] getColumnNames()
   {
      return new String[]{"id", "operation_code", "key_serial", "device_serial", "device_system_code", "activity_timestamp", "key_timestamp", "device_battery_status", "latitude", "longitude", "location_accuracy", "location_timestamp", "operation_reason", "opt_field0", "opt_field1", "remote_programming_id", "action_duration", "keybox_comm_duration", "keyholder_info", "download_type", "broker_reference_time", "connect_retries", "keybox_error_code", "tr_error_code", "last_command_id", "rx_missed_packet_request_count", "rx_total_packets", "tx_missed_packet_request_count", "tx_retry_packets", "tx_total_packets", "broker_time_adjustment", "log_tag", "kb_action", "host_session_id", "connect_duration", "user_intent_duration", "active_duration", "beacon_mfg_data", "device_rssi_level", "session_intent", "session_state_on_intent", "additional_notes", "install_event"};
   }

   /**
    * Each entry is the type of the column at the same index in getColumnNames, so adding a column
    * means inserting its name and type at the same position in both arrays.
    */
   @Override
   public final String[] getColumnTypes()
   {
      return (new String[] {"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER(4)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "BLOB", "REAL", "REAL", "REAL", "INTEGER(8)", "TEXT", "TEXT", "TEXT", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "TEXT", "INTEGER(4)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "TEXT", "TEXT", "INTEGER(8)", "INTEGER(8)", "INTEGER(8)", "BLOB", "INTEGER(4)", "TEXT", "TEXT", "TEXT", "INTEGER(1)"});
   }

   /**
    * Writes every field under its column name through ContentValuesHelper, including the id, so
    * the keys must match getColumnNames for inserts and updates to land in the right columns.
    */
   @Override
   public final ContentValues toContentValues()
   {
      ContentValues costValues = new ContentValues();
      ContentValuesHelper.putLong(costValues, "id", getRecordId());
      ContentValuesHelper.putInt(costValues, "operation_code", getOperationCode());
      ContentValuesHelper.putLong(costValues, "key_serial", getKeySerial());
      ContentValuesHelper.putLong(costValues, "device_serial", getDeviceSerial());
      ContentValuesHelper.putLong(costValues, "device_system_code", getDeviceSystemCode());
      ContentValuesHelper.putLong(costValues, "activity_timestamp", getActivityTimestamp());
      ContentValuesHelper.putLong(costValues, "key_timestamp", getKeyTimestamp());
      ContentValuesHelper.putBytes(costValues, "device_battery_status", getDeviceBatteryStatus());
      ContentValuesHelper.putDouble(costValues, "latitude", getLatitude());
      ContentValuesHelper.putDouble(costValues, "longitude", getLongitude());
      ContentValuesHelper.putDouble(costValues, "location_accuracy", getLocationAccuracy());
      ContentValuesHelper.putLong(costValues, "location_timestamp", getLocationTimestamp());
      ContentValuesHelper.putString(costValues, "operation_reason", getOperationReason());
      ContentValuesHelper.putString(costValues, "opt_field0", getOptField0());
      ContentValuesHelper.putString(costValues, "opt_field1", getOptField1());
      ContentValuesHelper.putLong(costValues, "remote_programming_id", getRemoteProgrammingId());
      ContentValuesHelper.putLong(costValues, "action_duration", getActionDuration());
      ContentValuesHelper.putLong(costValues, "keybox_comm_duration", getKeyboxCommDuration());
      ContentValuesHelper.putString(costValues, "keyholder_info", getKeyholderInfo());
      ContentValuesHelper.putInt(costValues, "download_type", getDownloadType());
      ContentValuesHelper.putLong(costValues, "broker_reference_time", getBrokerReferenceTime());
      ContentValuesHelper.putLong(costValues, "connect_retries", getConnectRetries());
      ContentValuesHelper.putLong(costValues, "keybox_error_code", getKeyboxErrorCode());
      ContentValuesHelper.putLong(costValues, "tr_error_code", getTrErrorCode());
      ContentValuesHelper.putLong(costValues, "last_command_id", getLastCommandId());
      ContentValuesHelper.putLong(costValues, "rx_missed_packet_request_count", getRxMissedRequestCount());
      ContentValuesHelper.putLong(costValues, "rx_total_packets", getRxTotalPackets());
      ContentValuesHelper.putLong(costValues, "tx_missed_packet_request_count", getTxMissedRequestCount());
      ContentValuesHelper.putLong(costValues, "tx_retry_packets", getTxRetryPackets());
      ContentValuesHelper.putLong(costValues, "tx_total_packets", getTxTotalPackets());
      ContentValuesHelper.putLong(costValues, "broker_time_adjustment", getBrokerTimeAdjustment());
      ContentValuesHelper.putString(costValues, "log_tag", getLogTag());
      ContentValuesHelper.putLong(costValues, "kb_action", getKbAction());

      ContentValuesHelper.putString(costValues, "host_session_id", getHostSessionId());

      ContentValuesHelper.putLong(costValues, "connect_duration", getConnectDuration());
      ContentValuesHelper.putLong(costValues, "user_intent_duration", getUserIntentDuration());
      ContentValuesHelper.putLong(costValues, "active_duration", getActiveDuration());
      ContentValuesHelper.putBytes(costValues, "beacon_mfg_data", getBeaconMfgData());
      ContentValuesHelper.putInt(costValues, "device_rssi_level", getDeviceRssiLevel());
      ContentValuesHelper.putString(costValues, "session_intent", getSessionIntent());
      ContentValuesHelper.putString(costValues, "session_state_on_intent", getSessionStateOnIntent());

      ContentValuesHelper.putString(costValues, "additional_notes", getAdditionalNotes());

      // Written directly from the field because there is no getter for the install flag.
      ContentValuesHelper.putBoolean(costValues, "install_event", installEvent);

      return costValues;
   }

   /**
    * Reads each column by its name through CursorValues, so the order of columns in the query does
    * not matter, but the cursor must include every name read here.
    */
   @Override
   public final void loadFromCursor(Cursor cursor)
   {
      setRecordId(CursorValues.getLongValue(cursor, "id"));
      setOperationCode(CursorValues.getIntValue(cursor, "operation_code"));
      setKeySerial(CursorValues.getLongValue(cursor, "key_serial"));
      setDeviceSerial(CursorValues.getLongValue(cursor, "device_serial"));
      setDeviceSystemCode(CursorValues.getLongValue(cursor, "device_system_code"));
      setActivityTimestamp(CursorValues.getLongValue(cursor, "activity_timestamp"));
      setKeyTimestamp(CursorValues.getLongValue(cursor, "key_timestamp"));
      setDeviceBatteryStatus(CursorValues.getBlob(cursor, "device_battery_status"));
      setLatitude(CursorValues.getDoubleValue(cursor, "latitude"));
      setLongitude(CursorValues.getDoubleValue(cursor, "longitude"));
      setLocationAccuracy(CursorValues.getDoubleValue(cursor, "location_accuracy"));
      setLocationTimestamp(CursorValues.getLongValue(cursor, "location_timestamp"));
      setOperationReason(CursorValues.getStringValue(cursor, "operation_reason"));
      setOptField0(CursorValues.getStringValue(cursor, "opt_field0"));
      setOptField1(CursorValues.getStringValue(cursor, "opt_field1"));
      setRemoteProgrammingId(CursorValues.getLongValue(cursor, "remote_programming_id"));
      setActionDuration(CursorValues.getLongValue(cursor, "action_duration"));
      setKeyboxCommDuration(CursorValues.getLongValue(cursor, "keybox_comm_duration"));

      setKeyholderInfo(CursorValues.getStringValue(cursor, "keyholder_info"));

      setDownloadType(CursorValues.getIntValue(cursor, "download_type"));
      setBrokerReferenceTime(CursorValues.getLongValue(cursor, "broker_reference_time"));
      setConnectRetries(CursorValues.getLongValue(cursor, "connect_retries"));
      setKeyboxErrorCode(CursorValues.getLongValue(cursor, "keybox_error_code"));
      setTrErrorCode(CursorValues.getLongValue(cursor, "tr_error_code"));
      setLastCommandId(CursorValues.getLongValue(cursor, "last_command_id"));
      setRxMissedRequestCount(CursorValues.getLongValue(cursor, "rx_missed_packet_request_count"));
      setRxTotalPackets(CursorValues.getLongValue(cursor, "rx_total_packets"));
      setTxMissedRequestCount(CursorValues.getLongValue(cursor, "tx_missed_packet_request_count"));
      setTxRetryPackets(CursorValues.getLongValue(cursor, "tx_retry_packets"));
      setTxTotalPackets(CursorValues.getLongValue(cursor, "tx_total_packets"));
      setBrokerTimeAdjustment(CursorValues.getLongValue(cursor, "broker_time_adjustment"));
      setLogTag(CursorValues.getStringValue(cursor, "log_tag"));
      setKbAction(CursorValues.getLongValue(cursor, "kb_action"));

      setHostSessionId(CursorValues.getStringValue(cursor, "host_session_id"));

      setConnectDuration(CursorValues.getLongValue(cursor, "connect_duration"));
      setUserIntentDuration(CursorValues.getLongValue(cursor, "user_intent_duration"));
      setActiveDuration(CursorValues.getLongValue(cursor, "active_duration"));
      setBeaconMfgData(CursorValues.getBlob(cursor, "beacon_mfg_data"));
      setDeviceRssiLevel(CursorValues.getIntValue(cursor, "device_rssi_level"));
      setSessionIntent(CursorValues.getStringValue(cursor, "session_intent"));
      setSessionStateOnIntent(CursorValues.getStringValue(cursor, "session_state_on_intent"));

      setAdditionalNotes(CursorValues.getStringValue(cursor, "additional_notes"));

      installEvent = CursorValues.getBooleanValue(cursor, "install_event");
   }

   /**
    * Parcel reading, parcel writing and JSON filling are all delegated to ParcelJsonUtils, which
    * handles this record as a whole.
    */
   @Override
   public void readFromParcel(Parcel parcel)
   {
      ParcelJsonUtils.readFromParcel (this, parcel);
   }

   @Override
   public void writeToParcel(Parcel parcel, int i)
   {
      ParcelJsonUtils.writeToParcel (this, parcel, i);
   }

   @Override
   public void fillFromJson(JSONObject json)
   {
      ParcelJsonUtils.fillFromJson (this, json);
   }

   @Override
   public String toString()
   {
      // Shows the record as its content values; if building them throws, it falls back to the
      // default Object form so that printing a record does not itself throw.
      try {
         return toContentValues().toString();
      } catch (Exception e) {
         return super.toString();
      }
   }

   public final void setConnectDuration(Long connectDuration)
   {
      this.connectDuration = connectDuration;
   }
}
