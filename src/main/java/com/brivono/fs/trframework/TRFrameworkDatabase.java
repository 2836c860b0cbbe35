/*
 * Stores the framework's persistent data in an SQLite database: it builds schema SQL for creation
 * and for upgrades or downgrades between versions, and it reads and writes cookies, tracking rows,
 * debug logs, beacons, firmware, owner data and key/value settings. Schema work is gathered by the
 * add* helpers as SQL strings into one list, which execSqlLines then runs in a single transaction
 * from onCreate or onUpgrade. Each setting is a ConfigEntry row keyed by name, and the typed
 * getters fall back to a default when that row is absent. The serial number and the debug-logging
 * flag are cached in fields that their setters refresh. The sync and kpin tokens are kept
 * AES-encrypted under a key from CryptoUtils.deriveDefaultKey, with a random IV stored beside each
 * one.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import android.database.sqlite.SQLiteDatabase;

import unnamed.AppLogger;
import unnamed.BaseDatabase;
import unnamed.BrokerEvent;
import unnamed.ClientMetaData;
import unnamed.CookieMetaData;
import unnamed.CookieRecord;
import unnamed.CryptoUtils;
import unnamed.DatabaseEntity;
import unnamed.DateTimeUtils;
import unnamed.DebugLogRecord;
import unnamed.DeviceEntity;
import unnamed.DeviceName;
import unnamed.FirmwareImage;
import unnamed.FirmwareSet;
import unnamed.NumberUtils;
import unnamed.OwnerData;
import unnamed.OwnerPhoto;
import unnamed.PlatformInfo;
import unnamed.RemoteProgrammingCompletion;
import unnamed.RemoteProgrammingCookie;
import unnamed.SqlUtil;
import unnamed.TrackingRecord;

/**
 * Singleton object that handles reading and writing
 * persistent data to the underlying database.
 *
 */
public final class TRFrameworkDatabase extends BaseDatabase
{
    private static final String DbName = "trframework_db";
    /**
     * Schema version reported by getVersion and used by getTableClasses; onCreate passes the
     * literal 12 to createTables rather than this constant.
     */
    private static final int DbVersion = 12;

    /**
     * Lazy cache of the debug_logging_enabled setting, where null means not yet read;
     * isDebugLoggingEnabled fills it and setDebugLoggingEnabled overwrites it after writing the
     * row.
     */
    public Boolean debugLoggingEnabled;
    /**
     * Cache behind getCachedSerialNumber; setSerialNumber sets it back to null so the next cached
     * read loads the newly stored value.
     */
    public Long cachedSerialNumber;

    /**
     * Casts the base class's shared instance field to this type, so callers reach the same object
     * that createError opened.
     */
    public static TRFrameworkDatabase getInstance()
    {
        return (TRFrameworkDatabase)instance;
    }

    /**
     * Opens the database through the base open helper with this class as the type and hands back
     * the TRError it returns.
     */
    public static TRError createError(Context context)
    {
        return open(context, TRFrameworkDatabase.class);
    }

    /**
     * Same as createError, except that message is passed through to the base openWith helper.
     */
    public static TRError createErrorWithMessage(Context context, String message)
    {
        return openWith(context, TRFrameworkDatabase.class, message);
    }

    /**
     * Runs the statements in list order inside one transaction and logs each one before running
     * it. An exception stops the loop before setTransactionSuccessful, so the transaction is never
     * marked successful; the exception is only logged and the caller gets no error back.
     * endTransaction runs in finally on every path.
     */
    public final void execSqlLines(SQLiteDatabase db, ArrayList<String> sqlLines)
    {
        try
        {
            db.beginTransaction();
            for(String sql: sqlLines)
            {
                logSql(sql);
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            AppLogger.infoCause(TRFrameworkDatabase.class, "execSqlLines", ex);
        }
        finally
        {
            endTransaction(db);
        }
    }

    @Override
    public String getDatabaseName() { return DbName; }

    @Override
    public int getVersion() { return DbVersion; }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        ArrayList <String> sqlLines = new ArrayList<String>();
        // Example with version 12: createTables skips the version-1 block because 12 is not 1, so
        // the list receives only the debug-log timestamp index statement; the entity tables from
        // getTableClasses are not created by this method.
        createTables(sqlLines, 12);
        execSqlLines(db, sqlLines);
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {

    }

    /**
     * Collects the statements for every version step between oldVersion and newVersion, then runs
     * them all in one transaction. Example: going from 9 to 12 runs the 10, 11 and 12 upgrade
     * blocks (device and firmware tables, then the beacon table, then owner inventory columns).
     * Going from 12 to 10 runs the 12 and 11 downgrade blocks instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        AppLogger.debug(TRFrameworkDatabase.class, "handleUpgrade", "Upgrading database from version " + oldVersion + " to " + newVersion);
        ArrayList<String> sqlLines = new ArrayList<String>();
        // Each guard fires only when the range crosses that version, and block order fixes the
        // order of statements in the list, so upgrade steps run from lowest version to highest.
        if (oldVersion < 2 && newVersion >= 2)
        {
            // Version 2 adds the error counter columns to tracking, creates the DebugLogEntry
            // table and drops tr_keybox_log and tr_server_log, the tables that createTables builds
            // for version 1.
            addKeyboxAndLogTables(sqlLines);
        }
        if (oldVersion < 3 && newVersion >= 3)
        {
            addDebugLogTimestampIndex(sqlLines);
        }
        if(oldVersion < 4 && newVersion >= 4)
        {
            addDebugLogUploadStateColumn(sqlLines);
        }
        if(oldVersion < 5 && newVersion >= 5)
        {
            addCookieMetaTables(sqlLines);
        }
        if(oldVersion < 6 && newVersion >= 6)
        {
            addOwnerTablesV6(sqlLines);
        }
        if(oldVersion < 7 && newVersion >= 7)
        {
            // Version 7 creates the CookieMetaData table despite the helper's name; the downgrade
            // below 7 drops tr_cookie_meta_data.
            addKeyboxTable(sqlLines);
        }
        if(oldVersion < 8 && newVersion >= 8)
        {
            addCookieTables(sqlLines);
        }
        if(oldVersion < 9 && newVersion >= 9)
        {
            addOwnerDataTables(sqlLines);
        }
        if(oldVersion < 10 && newVersion >= 10)
        {
            addTableNamesV10(sqlLines);
        }
        if(oldVersion < 11 && newVersion >= 11)
        {
            addTableX(sqlLines);
        }
        if(oldVersion < 12 && newVersion >= 12)
        {
            addOwnerTables(sqlLines);
        }
        // Downgrade blocks run from highest version to lowest, so moving down several versions
        // removes the later additions first.
        if(newVersion < 12 && oldVersion >= 12) // downgrade..
        {
            addOwnerAndMetaTables(sqlLines);
        }
        if(newVersion < 11 && oldVersion >= 11) // downgrade..
        {
            // Drops tr_beacon, which the version 11 upgrade creates through addTableX.
            addBeaconTable(sqlLines);
        }
        if(newVersion < 10 && oldVersion >= 10) // downgrade..
        {
            // Drops the six device, firmware and remote-programming tables that the version 10
            // upgrade creates.
            addDeviceTables(sqlLines);
        }
        if(newVersion < 9 && oldVersion >= 9) // downgrade..
        {
            addCookieAndOwnerTables(sqlLines);
        }
        if(newVersion < 8 && oldVersion >= 8) // downgrade..
        {
            // Drops tr_client_meta_data and tr_owner_photo, which the version 8 upgrade creates,
            // along with cookie, owner and tracking statements.
            addDeviceTableNames(sqlLines);
        }
        if(newVersion < 7 && oldVersion >= 7) // downgrade..
        {
            addCookieMetaTable(sqlLines);
        }
        if(newVersion < 6 && oldVersion >= 6) // downgrade..
        {
            addTrackingTables(sqlLines);
        }
        if(newVersion < 5 && oldVersion >= 5) // downgrade..
        {
            // Drops tr_owner_data, which the version 5 upgrade creates.
            addOwnerDataTable(sqlLines);
        }
        if(newVersion < 4 && oldVersion >= 4) // downgrade..
        {
            addUpgradeStatements(sqlLines);
        }
        if(newVersion < 3 && oldVersion >= 3) // downgrade..
        {
            // Drops the debug-log timestamp index added for version 3.
            addBeaconTimestampIndex(sqlLines);
        }
        if(newVersion < 2 && oldVersion >= 2) // downgrade..
        {
            // Drops tr_debug_log, which the version 2 upgrade creates, after running the tracking
            // statements.
            addDebugLogTables(sqlLines);
        }
        execSqlLines(db, sqlLines);
    }

    @Override
    public Vector<DatabaseEntity> getTableClasses()
    {
        // The current schema is whatever getTablesForVersion lists for DbVersion, so the two must
        // agree.
        Vector<DatabaseEntity> tables = getTablesForVersion(DbVersion);
        return tables;
    }

    /**
     * Returns new entity instances making up the schema at the given version. Versions that share
     * a schema share a case (2–3, 5–6, 8–9, 11–12), and any version outside 1–12 yields an empty
     * vector. From version 4 on, DebugLogRecord takes the place of DebugLogEntry.
     */
    public final Vector<DatabaseEntity> getTablesForVersion(int version)
    {
        Vector<DatabaseEntity> tables = new Vector<DatabaseEntity>();
        switch(version)
        {
            case 1:
            {
                tables.add(new CookieRecord());
                tables.add(new ConfigEntry());
            }
            break;
            case 2:
            case 3:
            {
                tables.add(new CookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new DebugLogEntry());
            }
            break;
            case 4:
            {
                tables.add(new CookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new DebugLogRecord());
            }
            break;
            case 5:
            case 6:
            {
                tables.add(new CookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new DebugLogRecord());
                tables.add(new OwnerData());
            }
            break;
            case 7:
            {
                tables.add(new CookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new DebugLogRecord());
                tables.add(new OwnerData());
                tables.add(new CookieMetaData());
            }
            break;
            case 8:
            case 9:
            {
                tables.add(new CookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new DebugLogRecord());
                tables.add(new OwnerData());
                tables.add(new CookieMetaData());
                tables.add(new ClientMetaData());
                tables.add(new OwnerPhoto());
            }
            break;
            case 10:
            {
                tables.add(new CookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new DebugLogRecord());
                tables.add(new OwnerData());
                tables.add(new CookieMetaData());
                tables.add(new ClientMetaData());
                tables.add(new OwnerPhoto());
                tables.add(new DeviceEntity());
                tables.add(new DeviceName());
                tables.add(new FirmwareImage());
                tables.add(new FirmwareSet());
                tables.add(new RemoteProgrammingCookie());
                tables.add(new RemoteProgrammingCompletion());
            }
            break;
            case 11:
            case 12:
            {
                tables.add(new CookieRecord());
                tables.add(new ConfigEntry());
                tables.add(new TrackingRecord());
                tables.add(new DebugLogRecord());
                tables.add(new OwnerData());
                tables.add(new CookieMetaData());
                tables.add(new ClientMetaData());
                tables.add(new OwnerPhoto());
                tables.add(new DeviceEntity());
                tables.add(new DeviceName());
                tables.add(new FirmwareImage());
                tables.add(new FirmwareSet());
                tables.add(new RemoteProgrammingCookie());
                tables.add(new RemoteProgrammingCompletion());
                tables.add(new BeaconRecord());
            }
            break;
        }
        return tables;
    }

    /**
     * Only version 1 creates tables here: the keybox log, the server log and the tracking table.
     * Every version of 3 or more gets the debug-log timestamp index, and version 2 gets nothing.
     * Example: version 1 yields three statements, version 12 yields one.
     */
    public final void createTables(ArrayList<String> sqlLines, int version)
    {
        int tableCreatedVersion = 1;
        if(version == tableCreatedVersion)
        {
            // keybox log table
            String keyboxLogSql = "CREATE TABLE tr_keybox_log (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "start_time INTEGER(8), " +
                    "end_time INTEGER(8), " +
                    "keybox_serial_number INTEGER(8), " +
                    "keybox_system_code INTEGER(8), " +
                    "keybox_timestamp INTEGER(8), " +
                    "action INTEGER(4), " +
                    "exit_code INTEGER(4), " +
                    "exit_state INTEGER(4), " +
                    "last_command_id INTEGER(4), " +
                    "battery_status TEXT" +
                    ");";
            sqlLines.add(keyboxLogSql);
            // server log table
            String serverLogSql = "CREATE TABLE tr_server_log (" +
                    "id INTEGER PRIMARY KEY, " +
                    "start_time INTEGER(8), " +
                    "end_time INTEGER(8), " +
                    "end_network_time INTEGER(8), " +
                    "endpoint TEXT, " +
                    "http_status_code INTEGER(4), " +
                    "http_method TEXT," +
                    "app_error_code INTEGER(4), " +
                    "app_error_message TEXT, " +
                    "server_error_code TEXT, " +
                    "server_error_message TEXT" +
                    ");";
            sqlLines.add(serverLogSql);
            // tracking table
            String trackingSql = SqlUtil.createTable("tr_tracking", TrackingRecord.baseColumnTypes(), null);
            sqlLines.add(trackingSql);
        }
        // This check runs separately from the version-1 block, so versions 1 and 2 get no index
        // statement.
        if(version >= 3)
        {
            addDebugLogTimestampIndex(sqlLines);
        }
    }

    /**
     * Used by the downgrade below 4: it appends SqlUtil's rebuild statements for the table
     * described by DebugLogEntry, which matches the version 2–3 schema in getTablesForVersion.
     */
    public final void addUpgradeStatements(ArrayList<String> sqlLines)
    {
        SqlUtil.addRebuildTableSql(sqlLines, new DebugLogEntry());
    }

    public final void addKeyboxAndLogTables(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrackingRecord.addErrorCounterColumns());
        // The DebugLogEntry table is created before the two old log tables are dropped, all within
        // the same batch.
        sqlLines.add(SqlUtil.createTableSql(new DebugLogEntry()));
        sqlLines.add(SqlUtil.dropTableSql("tr_keybox_log"));
        sqlLines.add(SqlUtil.dropTableSql("tr_server_log"));
    }

    /**
     * Used by the upgrade to 7; despite the name, it creates the CookieMetaData table, which
     * loadCookieKeyBindings and bulkInsertCookiesFromJsonReader use later.
     */
    public final void addKeyboxTable(ArrayList<String> sqlLines)
    {
        CookieMetaData log = new CookieMetaData();
        String sql = SqlUtil.createTableSql(log);
        sqlLines.add(sql);
    }

    /**
     * Used by the downgrade below 2: the tracking statements run first, and then tr_debug_log is
     * dropped.
     */
    public final void addDebugLogTables(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrackingRecord.upgradeStatementsV1());
        sqlLines.add(SqlUtil.dropTableSql("tr_debug_log"));
    }

    /**
     * Shared by the upgrade to 3 and by createTables; it indexes the timestamp column that
     * getPendingDebugLogs sorts on.
     */
    public final void addDebugLogTimestampIndex(ArrayList<String> sqlLines)
    {
        String sql = SqlUtil.createIndexSql("tr_debug_log", "idx_tr_debug_log_timestamp", "timestamp");
        sqlLines.add(sql);
    }

    /**
     * Used by the upgrade to 4: this column, with value 1, is what countPendingDebugLogs,
     * getPendingDebugLogs and markDebugLogsPending rely on.
     */
    public final void addDebugLogUploadStateColumn(ArrayList<String> sqlLines)
    {
        String sql = SqlUtil.addColumnSql("tr_debug_log","upload_state", "INTEGER(4)");
        sqlLines.add(sql);
    }

    /**
     * Used by the downgrade below 6; it only appends TrackingRecord's statements.
     */
    public final void addTrackingTables(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrackingRecord.upgradeStatementsV2());
    }

    /**
     * Used by the upgrade to 5: the cookie category migration runs before the OwnerData table is
     * created.
     */
    public final void addCookieMetaTables(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(CookieRecord.cardCategoryMigration());
        // add owner data table
        sqlLines.add(SqlUtil.createTableSql(new OwnerData()));
    }

    /**
     * Used by the downgrade below 7; it removes the table that addKeyboxTable creates.
     */
    public final void addCookieMetaTable(ArrayList<String> sqlLines)
    {
        sqlLines.add(SqlUtil.dropTableSql("tr_cookie_meta_data"));
    }

    /**
     * Used by the upgrade to 6; it appends the tracking host-session column statements.
     */
    public final void addOwnerTablesV6(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrackingRecord.hostSessionColumnMigration());
    }

    /**
     * Used by the downgrade below 5: the cookie statements run first, and then tr_owner_data is
     * dropped.
     */
    public final void addOwnerDataTable(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(CookieRecord.migrationFromV1());
        sqlLines.add(SqlUtil.dropTableSql("tr_owner_data"));
    }

    /**
     * Used by the upgrade to 8: it appends tracking, cookie and owner column statements, then
     * creates the ClientMetaData and OwnerPhoto tables.
     */
    public final void addCookieTables(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrackingRecord.addDurationAndRssiColumns());
        sqlLines.addAll(CookieRecord.setIdMigration());
        sqlLines.addAll(OwnerData.getUpgradeWebUrlStatements());
        sqlLines.add(SqlUtil.createTableSql(new ClientMetaData()));
        sqlLines.add(SqlUtil.createTableSql(new OwnerPhoto()));
    }

    /**
     * Used by the upgrade to 9.
     */
    public final void addOwnerDataTables(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(CookieRecord.latLonMigration());
        sqlLines.addAll(TrackingRecord.additionalNotesColumnMigration());
    }

    /**
     * Used by the upgrade to 12.
     */
    public final void addOwnerTables(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(OwnerData.getAddInventoryColumnsStatements());
    }

    /**
     * Used by the downgrade below 12.
     */
    public final void addOwnerAndMetaTables(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(OwnerData.getUpgradeV3Statements());
    }

    /**
     * Used by the downgrade below 10: it drops each table that addTableNamesV10 creates, then
     * appends TrackingRecord's statements.
     */
    public final void addDeviceTables(ArrayList<String> sqlLines)
    {
        String cols = SqlUtil.dropTableSql("tr_device_entity");
        sqlLines.add(cols);
        cols = SqlUtil.dropTableSql("tr_device_name");
        sqlLines.add(cols);
        cols = SqlUtil.dropTableSql("tr_firmware_image");
        sqlLines.add(cols);
        cols = SqlUtil.dropTableSql("tr_firmware_set");
        sqlLines.add(cols);
        cols = SqlUtil.dropTableSql("tr_remote_programming_cookie");
        sqlLines.add(cols);
        cols = SqlUtil.dropTableSql("tr_remote_programming_completion");
        sqlLines.add(cols);
        sqlLines.addAll(TrackingRecord.upgradeStatementsWithNotes());
    }

    /**
     * Used by the downgrade below 8: it reverses addCookieTables by running column statements and
     * dropping the two tables that helper creates.
     */
    public final void addDeviceTableNames(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(TrackingRecord.upgradeStatementsV3());
        sqlLines.addAll(CookieRecord.migrationFromV2());
        sqlLines.addAll(OwnerData.getUpgradeV2Statements());
        sqlLines.add(SqlUtil.dropTableSql("tr_client_meta_data"));
        sqlLines.add(SqlUtil.dropTableSql("tr_owner_photo"));
    }

    /**
     * Used by the downgrade below 9.
     */
    public final void addCookieAndOwnerTables(ArrayList<String> sqlLines)
    {
        sqlLines.addAll(CookieRecord.migrationFromV3());
        sqlLines.addAll(TrackingRecord.upgradeStatementsV4());
    }

    /**
     * Used by the upgrade to 10: it creates the six device, firmware and remote-programming tables
     * and then adds the tracking install-event column.
     */
    public final void addTableNamesV10(ArrayList<String> sqlLines)
    {
        String sql = SqlUtil.createTableSql(new DeviceEntity());
        sqlLines.add(sql);
        sql = SqlUtil.createTableSql(new DeviceName());
        sqlLines.add(sql);
        sql = SqlUtil.createTableSql(new FirmwareImage());
        sqlLines.add(sql);
        sql = SqlUtil.createTableSql(new FirmwareSet());
        sqlLines.add(sql);
        sql = SqlUtil.createTableSql(new RemoteProgrammingCookie());
        sqlLines.add(sql);
        sql = SqlUtil.createTableSql(new RemoteProgrammingCompletion());
        sqlLines.add(sql);
        sqlLines.addAll(TrackingRecord.addInstallEventColumn());
    }

    /**
     * Used by the upgrade to 11; it creates the BeaconRecord table that the beacon methods read
     * and write.
     */
    public final void addTableX(ArrayList<String> sqlLines)
    {
        String sql = SqlUtil.createTableSql(new BeaconRecord());
        sqlLines.add(sql);
    }

    /**
     * Used by the downgrade below 11.
     */
    public final void addBeaconTable(ArrayList<String> sqlLines)
    {
        String sql = SqlUtil.dropTableSql("tr_beacon");
        sqlLines.add(sql);
    }

    /**
     * Used by the downgrade below 3; it removes the index that addDebugLogTimestampIndex creates.
     */
    public final void addBeaconTimestampIndex(ArrayList<String> sqlLines)
    {
        String sql = SqlUtil.dropIndexSql("idx_tr_debug_log_timestamp");
        sqlLines.add(sql);
    }

    //region cookies

    public final long getCookieTimestamp()
    {
        // Reads an unsigned 32-bit value at offset 8 of the type-0 cookie's data, with the leading
        // 1 passed to readUInt32 as it stands; no cookie gives 0. getFormattedSystemCode turns
        // this value into the text used for owner lookups.
        byte[] tsBytes = getCookieData(0);
        return tsBytes != null ? ByteUtils2.readUInt32(1, tsBytes, 8) : 0;
    }

    public final long getCachedSerialNumber()
    {
        // Loads the serial once and then serves the cached value; getSerialNumber returns a
        // primitive long, so the field is never null after this step.
        if(cachedSerialNumber == null)
        {
            cachedSerialNumber = getSerialNumber();
        }
        return cachedSerialNumber;
    }

    public final long getSerialNumber()
    {
        // Returns 0 when no serial_number row exists.
        long serialNumber = getLongSetting("serial_number");
        return serialNumber;
    }

    public final void setSerialNumber(long value)
    {
        // The cache is cleared before the write, so getCachedSerialNumber rereads from the stored
        // row.
        cachedSerialNumber = null;
        setLongSetting("serial_number", value);
    }

    public final void setLastAutoSyncTime(long value)
    {
        setLongSetting("last_auto_sync_time", value);
    }

    public final String getPendingUserPin()
    {
        String result = getStringSetting("pending_user_pin");
        return result;
    }

    public final boolean hasCookieOfType(int cookieType)
    {
        // The cookie type is formatted into the SQL text itself; queryInt's fallback of -1 also
        // gives false.
        String sql = String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE %s = %d;", "tr_cookie", "type", cookieType);
        int count = queryInt(sql, -1);
        return count > 0;
    }

    public final boolean hasCookieOfTypeAndSerial(int cookieType, long serialNumber)
    {
        // The type goes into the SQL text, while the serial number is bound as a ? argument.
        String where = String.format(Locale.US, "%s = %d AND %s = ?", "type", cookieType, "serial_number");
        String[] args = new String[]{String.valueOf(serialNumber)};
        int count = count("tr_cookie", where, args);
        return count > 0;
    }

    public final boolean hasCookieOfTypeAndSystemCode(int cookieType, long systemCode)
    {
        String where = String.format(Locale.US, "%s = %d AND %s = ?", "type", cookieType, "system_code");
        String[] args = new String[]{String.valueOf(systemCode)};
        int count = count("tr_cookie", where, args);
        return count > 0;
    }

    public final int countCookiesOfType(int cookieType)
    {
        String where = String.format(Locale.US, "%s = ?", "type");
        String[] args = new String[]{String.valueOf(cookieType)};
        return count("tr_cookie", where, args);
    }

    public final CookieRecord getCookieByType(int cookieType)
    {
        String where = String.format(Locale.US, "%s = ?", "type");
        String[] args = new String[]{String.valueOf(cookieType)};
        // Only one row comes back even when several share the type; number is passed as the
        // ordering column.
        CookieRecord cookie = queryFirst(CookieRecord.class, where, args, "number");
        return cookie;
    }

    public final CookieRecord getCookieByTypeAndSerial(int cookieType, long serialNumber)
    {
        // Same lookup as getCookieByType, narrowed to the given serial number.
        String where = String.format(Locale.US, "%s = %d AND %s = ?", "type", cookieType, "serial_number");
        String[] args = new String[]{String.valueOf(serialNumber)};
        CookieRecord cookie = queryFirst(CookieRecord.class, where, args, "number");
        return cookie;
    }

    public final ArrayList<CookieRecord> getCookies51(long systemCode)
    {
        // Loads every type-51 cookie for the system code, ordered by number, then attaches key
        // bindings with one extra query per cookie.
        String where = String.format(Locale.US, "%s = %d AND %s = ?", "type", 51, "system_code");
        String[] args = new String[]{String.valueOf(systemCode)};
        ArrayList<CookieRecord> cookies = queryList(CookieRecord.class, where, args, "number", null);
        loadCookieKeyBindings(cookies);
        return cookies;
    }

    public final ArrayList<CookieRecord> getCookies52(long serialNumber)
    {
        // Same as getCookies51, but for type 52 matched on serial number.
        String where = String.format(Locale.US, "%s = %d AND %s = ?", "type", 52, "serial_number");
        String[] args = new String[]{String.valueOf(serialNumber)};
        ArrayList<CookieRecord> cookies = queryList(CookieRecord.class, where, args, "number", null);
        loadCookieKeyBindings(cookies);
        return cookies;
    }

    /**
     * The whole body holds this object's lock. Unlike getCookies51 and getCookies52, it does not
     * load key bindings onto the returned records.
     */
    public ArrayList<CookieRecord> getAuthenticationCookies(long systemCode, long serialNumber)
    {
        synchronized (this)
        {
            String systemCodeString = Long.toHexString(systemCode);
            AppLogger.debug(TRFrameworkDatabase.class, "getAuthenticationCookies", "SystemCode: " + systemCodeString + ", Serial: " + serialNumber);
            ArrayList<String> argList = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            // A zero system code or a zero serial drops that clause. Example: systemCode 0x1A2B
            // and serial 77 give "system_code = ? AND type IN (?,?) OR serial_number = ? AND type
            // IN (?,?)" with args 6699, 49, 51, 77, 48, 52. AND binds tighter than OR in SQL, so
            // each pair stays grouped. When both are 0, the where text is empty and there are no
            // args.
            if (systemCode != 0)
            {
                sb.append(String.format(Locale.US, "%s = ? AND %s IN (?,?)", "system_code", "type"));
                argList.add(String.valueOf(systemCode));
                argList.add(String.valueOf(49));
                argList.add(String.valueOf(51));
            }
            if (serialNumber != 0)
            {
                // The OR is added only when the system-code clause was written first, so a
                // serial-only query starts directly with its own clause.
                if (sb.length() > 0)
                {
                    sb.append(" OR ");
                }
                sb.append(String.format(Locale.US, "%s = ? AND %s IN (?,?)", "serial_number", "type"));
                argList.add(String.valueOf(serialNumber));
                argList.add(String.valueOf(48));
                argList.add(String.valueOf(52));
            }
            // The args keep the order in which they were added, which matches the order of the ?
            // marks in the where text.
            String[] args = new String[argList.size()];
            for (int i = 0; i < argList.size(); i++)
            {
                args[i] = argList.get(i);
            }
            String whereString = sb.toString();
            String argString = NumberUtils.join(args, ", ");
            AppLogger.debug(TRFrameworkDatabase.class, "getAuthenticationCookies", "WHERE: " + whereString + ", Args: " + argString);
            ArrayList<CookieRecord> cookies = queryList(CookieRecord.class, sb.toString(), args, "number", null);
            if (cookies != null)
            {
                int cookieCount = cookies.size();
                AppLogger.debug(TRFrameworkDatabase.class, "getAuthenticationCookies", "There are " + cookieCount + " authentication cookies.");
                for (CookieRecord cookie : cookies)
                {
                    AppLogger.debug(TRFrameworkDatabase.class, "getAuthenticationCookies", cookie.toString());
                }
            }
            else
            {
                AppLogger.debug(TRFrameworkDatabase.class, "getAuthenticationCookies", "No authentication cookies!");
            }
            return cookies;
        }
    }

    /**
     * Counts instead of loading, using the same system-code clause as getAuthenticationCookies and
     * the same lock. A zero system code leaves an empty where text and no args.
     */
    public boolean hasSystemAuthCookie(long systemCode)
    {
        synchronized (this)
        {
            String systemCodeString = Long.toHexString(systemCode);
            AppLogger.debug(TRFrameworkDatabase.class, "hasSystemAuthCookie", "SystemCode: " + systemCodeString);
            ArrayList<String> argList = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            if (systemCode != 0)
            {
                sb.append(String.format(Locale.US, "%s = ? AND %s IN (?,?)", "system_code", "type"));
                argList.add(String.valueOf(systemCode));
                argList.add(String.valueOf(49));
                argList.add(String.valueOf(51));
            }
            String[] args = new String[argList.size()];
            for (int i = 0; i < argList.size(); i++)
            {
                args[i] = argList.get(i);
            }
            String whereString = sb.toString();
            String argString = NumberUtils.join(args, ", ");
            AppLogger.debug(TRFrameworkDatabase.class, "hasSystemAuthCookie", "WHERE: " + whereString + ", Args: " + argString);
            int count = count("tr_cookie", sb.toString(), args);
            return count > 0;
        }
    }

    public final void loadCookieKeyBindings(ArrayList<CookieRecord> cookies)
    {
        // Issues one query per cookie against the CookieMetaData rows whose cookie_number equals
        // that cookie's number; the result replaces the cookie's metadata.
        String where = String.format(Locale.US, "%s = ?", "cookie_number");
        for(CookieRecord cookie: cookies)
        {
            ArrayList<CookieMetaData> keyBindings = queryList(CookieMetaData.class, where, new String[]{ String.valueOf(cookie.getNumber()) }, null, null);
            cookie.setMetaData(keyBindings);
        }
    }

    public final void deleteCookiesOtherThanTypes01()
    {
        // Deletes every cookie whose type is neither 0 nor 1, so the type-0 and type-1 cookies
        // read by getCookieTimestamp and the config-cookie methods are kept.
        String where = String.format(Locale.US, "%s NOT IN (?, ?)", "type");
        String[] args = new String[]{ String.valueOf(0), String.valueOf(1) };
        deleteRows("tr_cookie", where, args);
    }

    public final byte[] getCookieData(int cookieType)
    {
        // Returns null when no row of that type exists, because null is passed as the default.
        String sql = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = %d;", "data", "tr_cookie", "type", cookieType);
        byte[] data = queryBlob(sql, null);
        return data;
    }

    public final byte[] getScrambledMac(ArrayList<CookieRecord> cookies)
    {
        // Uses the first cookie in list order whose type is 48, 49 or 51 and copies 18 bytes
        // starting at offset 15 of its data, so that data must hold at least 33 bytes. A null
        // list, or one with none of those types, gives null.
        byte[] scrambledMac = null;
        if(cookies != null)
        {
            for(CookieRecord cookie: cookies)
            {
                int type = cookie.getType();
                if(type != 48 && type != 49 && type != 51)
                {
                    continue;
                }
                byte[] data = cookie.getData();
                scrambledMac = new byte[18];
                ByteUtils2.copyBytes(data, 15, scrambledMac, 0, scrambledMac.length);
                break;
            }
        }
        return scrambledMac;
    }

    public final byte[] getConfigCookieKey()
    {
        byte[] dataBytes = getCookieData(1);
        // Needs more than 24 bytes and takes the 16 bytes at offsets 8 through 23. Example: a
        // 25-byte blob yields a key, while a 24-byte blob gives null.
        if(dataBytes != null && dataBytes.length > 24)
        {
            byte[] key = new byte[16];
            ByteUtils2.copyBytes(dataBytes, 8, key, 0, 16);
            return key;
        }
        return null;
    }

    public final boolean isFlagSetInCookie()
    {
        // Reads the flag bytes at offset 24 of the type-1 cookie and tests bit 8; a missing cookie
        // gives false.
        byte[] dataBytes = getCookieData(1);
        boolean result = false;
        if(dataBytes != null)
        {
            int bit = 8;
            int flagOffset = 24;
            byte[] bytesArray = ByteUtils2.readFlagBytes(dataBytes, flagOffset);
            result = ByteUtils2.isBitSet(bytesArray, bit);
        }
        return result;
    }

    public final boolean isFlagSetInCookieAlt()
    {
        // Identical to isFlagSetInCookie except that it uses readFlagBytesReversed, so bit 8 is
        // tested on the reversed byte order.
        byte[] dataBytes = getCookieData(1);
        boolean result = false;
        if(dataBytes != null)
        {
            int bit = 8;
            int flagOffset = 24;
            byte[] bytesArray = ByteUtils2.readFlagBytesReversed(dataBytes, flagOffset);
            result = ByteUtils2.isBitSet(bytesArray, bit);
        }
        return result;
    }

    public final boolean isConfigCookieUpdatedForToday()
    {
        // True only when the current time lies within the type-1 cookie's access start and end,
        // both ends included. Example: start 1000, end 2000 and now 2000 give true, while now 2001
        // gives false.
        CookieRecord cookie = getCookieByType(1);
        boolean result = false;
        if(cookie != null)
        {
            long start = cookie.getAccessStart();
            long end = cookie.getAccessEnd();
            long now = System.currentTimeMillis();
            String startDescription = DateTimeUtils.utcMillisToIso(start);
            String endDescription = DateTimeUtils.utcMillisToIso(end);
            String nowDescription = DateTimeUtils.utcMillisToIso(now);
            AppLogger.debug(TRFrameworkDatabase.class, "isConfigCookieUpdatedForToday", "CookieStart: " + startDescription + ", CookieEnd: " + endDescription + ", UTCNow: " + nowDescription);
            if (now >= start && now <= end)
            {
                result = true;
            }
        }
        return result;
    }

    public final boolean hasValidConfigCookie()
    {
        // Checks the count first, so the cookie's range is read only when a type-1 cookie exists.
        return hasCookieOfType(1) && isConfigCookieUpdatedForToday();
    }

    //endregion

    //region tracking entries

    public final ArrayList<TrackingRecord> getTrackingEntries(int maxCount)
    {
        // Returns the oldest key_timestamp rows first, at most maxCount of them.
        String orderBy = String.format(Locale.US, "%s ASC", "key_timestamp");
        String limit = String.valueOf(maxCount);
        ArrayList<TrackingRecord> trackingEntries = queryList(TrackingRecord.class, null, null, orderBy, limit);
        return trackingEntries;
    }

    public void logTrackingEvent(BrokerEvent event)
    {
        // operationCodeForSession returns -1 for events that are not tracked; those are dropped
        // before any row is written.
        int ackBit = TrackingRecord.operationCodeForSession(event);
        if(ackBit == -1)
        {
            return;
        }
        TrackingRecord entry = new TrackingRecord();
        entry.fillFromEvent(event);
        entry.setOperationCode(ackBit);
        // Uses the stored serial through getSerialNumber, which reads the setting on each call
        // instead of using the cache.
        entry.setKeySerial(getSerialNumber());
        insert(TrackingRecord.class, entry);
        int severityCode = 0;
        String category = "TRTracking";
        String action = entry.getKbActionLabel();
        // After the tracking row is inserted, it is mirrored into the debug log as a TRTracking
        // entry, with the row's JSON as the message and its notes as the details.
        String details1 = entry.buildJson(false).toString();
        logEvent(category, action, severityCode, event.lastCommandCode, details1, entry.getAdditionalNotes());
    }

    public final void deleteTrackingInBatches(ArrayList<TrackingRecord> trackingEntries)
    {
        // Consumes the caller's list by taking rows from the front, 100 at a time, and deleting
        // each batch with one IN query; the list is empty afterwards. Example: 250 rows lead to
        // deletes of 100, 100 and 50 ids, which keeps every statement at 100 bound arguments or
        // fewer.
        int batchSize = 100;
        while(trackingEntries.size() > 0)
        {
            ArrayList<TrackingRecord> batch = new ArrayList<>();
            while(batch.size() < batchSize && trackingEntries.size() > 0)
            {
                TrackingRecord row = trackingEntries.remove(0);
                batch.add(row);
            }
            if(batch.size() > 0)
            {
                deleteTrackingByIds(batch);
            }
        }
    }

    public final void deleteTrackingByIds(ArrayList<TrackingRecord> trackingEntries)
    {
        // Writes one ? per row, with commas only between them. Example: 3 rows give "id IN
        // (?,?,?)" and args taken from each getRecordId. The batching caller never passes an empty
        // list.
        StringBuilder idList = new StringBuilder();
        idList.append("id IN (");
        int count = trackingEntries.size();
        String[] args = new String[count];
        for(int i = 0; i < count; i++)
        {
            idList.append("?");
            TrackingRecord row = trackingEntries.get(i);
            args[i] = row.getRecordId().toString();
            if(i < count - 1)
            {
                idList.append(",");
            }
        }
        idList.append(")");
        String where = idList.toString();
        deleteRows("tr_tracking", where, args);
    }

    //endregion

    public void logEvent(String category, String type, long severity, long commandId, String message, String details)
    {
        // Always records at Debug severity; the two long arguments are forwarded in order to
        // writeDebugLog's peerSerialNumber and commandId parameters.
        writeDebugLog(category, type, DebugLogEntry.Severity.Debug, severity, commandId, message, details);
    }

    public final int countPendingDebugLogs()
    {
        // An upload_state of 1 marks a log as pending; markDebugLogsPending sets it on every row.
        String where = String.format(Locale.US, "%s = ?", "upload_state");
        String[] args = new String[]{String.valueOf(1)};
        int result = count("tr_debug_log", where, args);
        return result;
    }

    public final ArrayList<DebugLogRecord> getPendingDebugLogs(int maxCount)
    {
        // Returns pending logs with the oldest timestamp first, at most maxCount of them.
        String[] columnValues = new String[]{String.valueOf(1)};
        String orderBy = String.format(Locale.US, "%s ASC", "timestamp");
        String limit = String.valueOf(maxCount);
        ArrayList<DebugLogRecord> debugLogEntries = queryList(DebugLogRecord.class, "upload_state = ?", columnValues, orderBy, limit);
        return debugLogEntries;
    }

    public final void deleteRemoteCompletionsInBatches(ArrayList<RemoteProgrammingCompletion> uploadedLogs)
    {
        // Same 100-per-batch consuming loop as deleteTrackingInBatches, aimed at
        // tr_remote_programming_completion.
        int batchSize = 100;
        while(uploadedLogs.size() > 0)
        {
            ArrayList<RemoteProgrammingCompletion> batch = new ArrayList<>();
            while(batch.size() < batchSize && uploadedLogs.size() > 0)
            {
                RemoteProgrammingCompletion row = uploadedLogs.remove(0);
                batch.add(row);
            }
            if(batch.size() > 0)
            {
                deleteRemoteCompletionsByIds(batch);
            }
        }
    }

    public final void deleteRemoteCompletionsByIds(ArrayList<RemoteProgrammingCompletion> completionEntries)
    {
        // Builds the same "id IN (?,...)" text as deleteTrackingByIds, from each completion's
        // getRecordId.
        StringBuilder idList = new StringBuilder();
        idList.append("id IN (");
        int count = completionEntries.size();
        String[] args = new String[count];
        for(int i = 0; i < count; i++)
        {
            idList.append("?");
            RemoteProgrammingCompletion row = completionEntries.get(i);
            args[i] = row.getRecordId().toString();
            if(i < count - 1)
            {
                idList.append(",");
            }
        }
        idList.append(")");
        String where = idList.toString();
        deleteRows("tr_remote_programming_completion", where, args);
    }

    public void insertDevice(DeviceEntity device)   // tr_device_entity
    {
        // Stores the row through save rather than insert.
        save(DeviceEntity.class, device);
    }

    public ArrayList<DeviceEntity> getAllDevices()
    {
        return queryList(DeviceEntity.class, null, null, null, null);
    }

    public void saveFirmwareImages(ArrayList<FirmwareSet> firmwareSets, long serialNumber)
    {
        // Replaces the owner's firmware: old rows are deleted first, then every set and image is
        // stamped with the serial before insertAll, so the stored rows carry that owner id.
        deleteFirmwareForOwner(serialNumber);
        for(FirmwareSet set: firmwareSets)
        {
            set.setOwnerId(serialNumber);
            ArrayList<FirmwareImage> images = set.getImages();
            for(FirmwareImage image: images)
            {
                image.setOwnerId(serialNumber);
            }
        }
        insertAll(FirmwareSet.class, firmwareSets);
        // Images are gathered from all sets into one list so they can be inserted with a single
        // insertAll after the sets.
        ArrayList<FirmwareImage> images2 = new ArrayList<FirmwareImage>();
        for(FirmwareSet set: firmwareSets)
        {
            images2.addAll(set.getImages());
        }
        insertAll(FirmwareImage.class, images2);
    }

    public void deleteFirmwareForOwner(long serialNumber)
    {
        // Also matches rows whose owner_id is NULL, so unowned firmware is removed from both
        // tables together with this owner's rows.
        String where = String.format(Locale.US, "%s = ? OR %s IS NULL", "owner_id", "owner_id");
        String[] args = new String[]{String.valueOf(serialNumber)};
        deleteRows("tr_firmware_set", where, args);
        deleteRows("tr_firmware_image", where, args);
    }

    public final String getFormattedSystemCode()
    {
        String result = null;
        long tstamp = getCookieTimestamp();
        if(tstamp != 0)
        {
            // Example: the value 0x1A2B becomes "00001A2B"; a zero value gives null.
            result = String.format(Locale.US, "%08X", tstamp);
        }
        return result;
    }

    public final TROwner getTROwner()
    {
        TROwner owner = null;
        // Owner rows are matched by system_code text, so a stored code must use the same uppercase
        // eight-digit hex form to be found.
        String systemCode = getFormattedSystemCode();
        if(systemCode == null)
        {
            return owner;
        }
        String where = "system_code = ?";
        String[] args = new String[]{ systemCode };
        OwnerData model = queryFirst(OwnerData.class, where, args, null);
        if(model != null)
        {
            owner = new TROwner(model);
        }
        return owner;
    }

    public final ArrayList<OwnerData> getAllOwners()
    {
        // Owners are ordered by id, and each one gets its photos attached by a separate query.
        ArrayList<OwnerData> models = queryList(OwnerData.class, null, null, "id", null);
        for(OwnerData owner: models)
        {
            attachOwnerPhotos(owner);
        }
        return models;
    }

    public ArrayList<Long> getOwnerIds()
    {
        String sql = String.format(Locale.US, "SELECT %s FROM %s", "id", "tr_owner_data");
        ArrayList<Long> ids = queryLongList(sql, null);
        return ids;
    }

    public final Long getSystemCodeForName(String name)
    {
        // Looks up the owner row whose name matches and reads its system_code.
        String sql = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = ?", "system_code", "tr_owner_data", "name");
        String defaultValue = null;
        String[] args = new String[] { name };
        String result = queryString(sql, args, defaultValue);
        if(result == null)
        {
            return null;
        }
        // Parses the stored text as base 16. Example: "00001A2B" gives 6699. A name with no row
        // gives null.
        Long systemCode = NumberUtils.parseLong(result, 16, 0);
        return systemCode;
    }

    //region owner photos

    public final void attachOwnerPhotos(OwnerData model)
    {
        // The photos whose owner_id equals the model's owner id replace whatever model.images held
        // before.
        String where = String.format(Locale.US, "%s = ?", "owner_id");
        String[] args = new String[]{ String.valueOf(model.getOwnerId()) };
        String orderBy = "owner_id";
        String limit = null;
        ArrayList<OwnerPhoto> photos = queryList(OwnerPhoto.class, where, args, orderBy, limit);
        model.images = photos;
    }

    //endregion

    //region settings

    public final HashMap<String, String> getMetaDataMap()
    {
        // When several rows share a key, the one read last stays in the map.
        ArrayList<ClientMetaData> models = queryList(ClientMetaData.class, null, null, null, null);
        HashMap<String, String> values = new HashMap<>();
        for(ClientMetaData model: models)
        {
            values.put(model.getKey(), model.getValue());
        }
        return values;
    }

    public final ConfigEntry readConfigEntry(String keyName)
    {
        // Every setting getter goes through this lookup of a single row by id equal to the key
        // name; a null result makes the getter return its default.
        String where = String.format(Locale.US, "%s = ?", "id");
        String[] args = new String[]{ keyName };
        ConfigEntry entry = queryFirst(ConfigEntry.class, where, args, null);
        return entry;
    }

    public final void setDns(String dns)
    {
       setStringSetting("dns", dns);
    }

    public final String getDns()
    {
        String dns = getStringSetting("dns");
        return dns;
    }

    public final byte[] getAuthorizationId()
    {
        byte[] authorizationId = readBytesSetting("authorization_id");
        return authorizationId;
    }

    public final void setAuthorizationId(byte[] authorizationId)
    {
        setBytesSetting("authorization_id", authorizationId);
    }

    public final byte[] getEncryptionKey()
    {
        byte[] encryptionKey = readBytesSetting("encryption_key");
        return encryptionKey;
    }

    public final void setEncryptionKey(byte[] encryptionKey)
    {
        setBytesSetting("encryption_key", encryptionKey);
    }

    public final boolean isAuthorizationConfigured()
    {
        // Checks the dns, then the authorization id, then the encryption key; any of them missing
        // or empty gives false.
        String dns = getDns();
        if(dns == null || dns.length() <= 0)
        {
            return false;
        }
        byte[] authorizationId = getAuthorizationId();
        if(authorizationId == null || authorizationId.length <= 0)
        {
            return false;
        }
        byte[] encryptionKey = getEncryptionKey();
        if(encryptionKey == null || encryptionKey.length <= 0)
        {
            return false;
        }
        return true;
    }

    public final boolean isKpinConfigured()
    {
        // The kpin counts as configured only when authorization is configured and the kpin token
        // decrypts to a non-empty value.
        boolean isKpinConfigured = false;
        if(isAuthorizationConfigured())
        {
            byte[] kpin = decryptKpinToken();
            if(kpin != null && kpin.length > 0)
            {
                isKpinConfigured = true;
            }
        }
        return isKpinConfigured;
    }

    public final boolean isDefaultFilterByPermission()
    {
        // Returns true when no row exists.
        boolean value = getBooleanSetting("default_filter_by_permission", true);
        return value;
    }

    public final Boolean getIncludeOwnerPermissions()
    {
        // Returns a Boolean object, with ScanOptions.defaultFlag when no row exists, so callers
        // may receive null.
        Boolean value = getBooleanObjectSetting("include_owner_permissions", ScanOptions.defaultFlag);
        return value;
    }

    public final int getRssiFilterLevel()
    {
        // Returns -120 when no row exists.
        int filterLevel = getIntSetting("default_rssi_filter_level", -120);
        return filterLevel;
    }

    public final int getRssiOutOfRangeFilterLevel()
    {
        // Returns -130 when no row exists.
        int value = getIntSetting("default_rssi_out_of_range_filter_level", -130);
        return value;
    }

    public final float getDefaultUpdateFrequency()
    {
        // The key is read exactly as written, including its spelling, so stored rows are found
        // only under this text.
        float value = getFloatSetting("default_update_frequencey", 1.0f);
        return value;
    }

    public final float getDefaultRssiAvgParam()
    {
        float value = getFloatSetting("default_rssi_avg_param", 0.75f);
        return value;
    }

    public final float getDefaultIntentRssi()
    {
        float value = getFloatSetting("default_intent_to_open_rssi", -60.0f);
        return value;
    }

    public final float getDefaultIntentOpenTime()
    {
        float value = getFloatSetting("default_intent_to_open_time", 1.0f);
        return value;
    }

    public final float getDefaultOutOfRangeTimeout()
    {
        float value = getFloatSetting("default_out_of_range_timeout", 10.0f);
        return value;
    }

    public final float getDefaultScanRestartWatchdog()
    {
        float value = getFloatSetting("default_scan_restart_watchdog", 6.0f);
        return value;
    }

    public final int getServerApiVersion()
    {
        int value = getIntSetting("server_api_version", 0);
        return value;
    }

    public final void setServerApiVersion(int value)
    {
        setIntSetting("server_api_version", value);
    }

    public final long getSyncTimeout()
    {
        // Returns 60000 when no row exists.
        long value = getLongSettingOrDefault("sync_timeout", 60000);
        return value;
    }

    public final boolean isAutoSyncEnabled()
    {
        boolean value = getBooleanSetting("auto_sync_enabled", true);
        return value;
    }

    public final int getCredentialSyncFrequency()
    {
        int value = getIntSetting("credential_sync_frequency", 1440);    // default once a day (1440 minutes)
        return value;
    }

    public final long getLastCredentialSyncTimeSetting()
    {
        // Returns 0 when no row exists.
        long value = getLongSetting("last_credential_sync_time");
        return value;
    }

    public final void setLastCredentialSyncTime(long value)
    {
        setLongSetting("last_credential_sync_time", value);
    }

    public final int getInvalidFrameAckLimit()
    {
        int value = getIntSetting("invalid_frame_ack_limit", 2);
        return value;
    }

    public final int getNoDeviceSyncDelay()
    {
        int value = getIntSetting("no_device_on_scan_sync_delay", 10);
        return value;
    }

    public final int getBrokerConnectAttempts()
    {
        int value = getIntSetting("broker_connect_attempts", 5);
        return value;
    }

    public final long getBrokerConnectTimeout()
    {
        // Returns 10000 when no row exists.
        long value = getLongSettingOrDefault("broker_connect_timeout", 10000);
        return value;
    }

    public final int getBtleMessageTimeout()
    {
        int value = getIntSetting("btle_message_timeout", 2000);
        return value;
    }

    public final long getBrokerCommSetupTimeout()
    {
        long value = getLongSettingOrDefault("broker_comm_setup_timeout", 60000);
        return value;
    }

    public final int getBtlePostConnectSleep()
    {
        int value = getIntSetting("btle_post_connect_sleep", 500);
        return value;
    }

    public final String decryptSyncToken()
    {
        // Decrypts sync_token with the derived default key and the stored IV. If any of the three
        // is null, or aesDecrypt returns null, the result is null; the true flag is passed to
        // aesDecrypt as it stands.
        String token = null;
        byte[] kpin = CryptoUtils.deriveDefaultKey(getContext());
        byte[] iv = readBytesSetting("sync_token_iv");
        byte[] encryptedBytes = readBytesSetting("sync_token");
        if(kpin != null && iv != null && encryptedBytes != null)
        {
            byte[] tokenBytes = CryptoUtils.aesDecrypt(kpin, iv, encryptedBytes, true);
            if(tokenBytes != null)
            {
                token = NumberUtils.bytesToString(tokenBytes);
            }
        }
        return token;
    }

    public final void storeSyncToken(String strToken)
    {
        // A new random IV is made on each store, sized to match the key length, so the same token
        // is stored as different bytes each time. Nothing is written if key derivation, IV
        // generation or string conversion gives null.
        byte[] kpin = CryptoUtils.deriveDefaultKey(getContext());
        if(kpin != null)
        {
            int ivLength = kpin.length;
            byte[] iv = CryptoUtils.generateRandomBytes(ivLength);
            byte[] plainText = NumberUtils.stringToBytes(strToken);
            if(iv != null && plainText != null)
            {
                byte[] cipherText = CryptoUtils.aesCbcEncrypt(kpin, iv, plainText);
                // The cipher text and the IV go into two separate setting rows, and
                // decryptSyncToken needs both of them.
                setBytesSetting("sync_token", cipherText);
                setBytesSetting("sync_token_iv", iv);
            }
        }
    }

    public final byte[] decryptKpinToken()
    {
        // Same steps as decryptSyncToken, using the kpin_token rows, but the decrypted bytes are
        // returned as they are.
        byte[] token = null;
        byte[] kpin = CryptoUtils.deriveDefaultKey(getContext());
        byte[] iv = readBytesSetting("kpin_token_iv");
        byte[] encryptedBytes = readBytesSetting("kpin_token");
        if(kpin != null && iv != null && encryptedBytes != null)
        {
            byte[] tokenBytes = CryptoUtils.aesDecrypt(kpin, iv, encryptedBytes, true);
            if(tokenBytes != null)
            {
                token = tokenBytes;
            }
        }
        return token;
    }

    public final void storeKpinToken(byte[] token)
    {
        // A null token, key or IV writes nothing; otherwise a fresh IV is stored next to the new
        // cipher text.
        final byte[] kpin = CryptoUtils.deriveDefaultKey(getContext());
        if(kpin != null)
        {
            byte[] iv = CryptoUtils.generateRandomBytes(kpin.length);
            if(iv != null && token != null)
            {
                byte[] cipherText = CryptoUtils.aesCbcEncrypt(kpin, iv, token);
                setBytesSetting("kpin_token", cipherText);
                setBytesSetting("kpin_token_iv", iv);
            }
        }
    }

    public final byte[] deriveIv(long commandId)
    {
        // Builds a 16-byte IV from the decrypted kpin token and returns null when the token cannot
        // be read.
        byte[] key = decryptKpinToken();
        if(key == null)
        {
            return null;
        }
        final int ivLength = 16;
        byte[] iv = new byte[ivLength];
        int keyOffset = 0;
        int destOffset = 0;
        int keyLength = 12;
        // A 12-byte token is placed after a 4-byte commandId written at offset 0, which fills all
        // 16 bytes; a token of any other length is copied from offset 0 with no commandId.
        // Example: a 12-byte token with commandId 5 puts 5 in bytes 0–3 and the token in bytes
        // 4–15. An 8-byte token leaves bytes 8–15 at zero.
        if(key.length == keyLength)
        {
            int intLength = 4;
            ByteUtils2.writeUInt32(1, iv, destOffset, commandId);
            destOffset += intLength;
        }
        ByteUtils2.copyBytes(key, keyOffset, iv, destOffset, key.length);
        return  iv;
    }

    public final byte[] getBytesSetting(String keyName, byte[] defaultValue)
    {
        // A present row replaces the default with whatever its blob value is.
        byte[] value = defaultValue;
        ConfigEntry entry = readConfigEntry(keyName);
        if(entry != null)
        {
            value = entry.getBlobValue();
        }
        return value;
    }

    public final byte[] readBytesSetting(String keyName)
    {
        // Returns null when no row exists.
        return getBytesSetting(keyName, null);
    }

    public final String getStringSettingOrDefault(String keyName, String defaultValue)
    {
        String value = defaultValue;
        // A present row replaces the default with its string value.
        ConfigEntry entry = readConfigEntry(keyName);
        if(entry != null)
        {
            value = entry.getStringValue();
        }
        return value;
    }

    public final void setBytesSetting(String keyName, byte[] value)
    {
        // Writes through insertOrReplace keyed by name; the typed getters read back the same row.
        ConfigEntry entry = new ConfigEntry(keyName, value);
        insertOrReplace(ConfigEntry.class, entry);
    }

    public final void setStringSetting(String keyName, String value)
    {
        ConfigEntry entry = new ConfigEntry(keyName, value);
        insertOrReplace(ConfigEntry.class, entry);
    }

    public final int getIntSetting(String keyName, int defaultValue)
    {
        int value = defaultValue;
        // A present row replaces the default with its int value.
        ConfigEntry entry = readConfigEntry(keyName);
        if(entry != null)
        {
            value = entry.getIntValue();
        }
        return value;
    }

    public final long getLongSetting(String keyName)
    {
        // Returns 0 when no row exists.
        return getLongSettingOrDefault(keyName, 0);
    }

    public final long getLongSettingOrDefault(String keyName, long defaultValue)
    {
        long value = defaultValue;
        ConfigEntry entry = readConfigEntry(keyName);
        if(entry != null)
        {
            value = entry.getLongValue();
        }
        return value;
    }

    public final String getStringSetting(String keyName)
    {
        // Returns null when no row exists.
        return getStringSettingOrDefault(keyName, null);
    }

    public final boolean getBooleanSettingDefaultFalse(String keyName)
    {
        // Returns false when no row exists.
        return getBooleanSetting(keyName, false);
    }

    public final boolean getBooleanSetting(String keyName, boolean defaultValue)
    {
        boolean flag = defaultValue;
        // A present row replaces the default with its boolean value.
        ConfigEntry entry = readConfigEntry(keyName);
        if(entry != null)
        {
            flag = entry.getBooleanValue();
        }
        return flag;
    }

    public final Boolean getBooleanObjectSetting(String keyName, Boolean defaultValue)
    {
        Boolean flag = defaultValue;
        ConfigEntry entry = readConfigEntry(keyName);
        if(entry != null)
        {
            // A present row overrides the default with getBooleanValue, which is null when the row holds no int value.
            flag = entry.getBooleanValue();
        }
        return flag;
    }

    public final void setIntSetting(String keyName, int value)
    {
        ConfigEntry entry = new ConfigEntry(keyName, value);
        insertOrReplace(ConfigEntry.class, entry);
    }

    public final void setLongSetting(String keyName, long value)
    {
        ConfigEntry entry = new ConfigEntry(keyName, value);
        insertOrReplace(ConfigEntry.class, entry);
    }

    public final void setBooleanSetting(String keyName, boolean value)
    {
        ConfigEntry entry = new ConfigEntry(keyName, value);
        insertOrReplace(ConfigEntry.class, entry);
    }

    public final float getFloatSetting(String keyName, float defaultValue)
    {
        float value = defaultValue;
        // A present row replaces the default with its float value.
        ConfigEntry entry = readConfigEntry(keyName);
        if(entry != null)
        {
            value = entry.getFloatValue();
        }
        return value;
    }

    public final void setNumBackReads(int value)
    {
        setIntSetting("num_back_reads", value);
    }

    public final void setTrustKeyTime(boolean trust)
    {
        setBooleanSetting("trust_key_time", trust);
    }

    public final boolean isTrustKeyEnabled()
    {
        // Returns false until setTrustKeyTime writes a row.
        boolean trustEnabled = getBooleanSettingDefaultFalse("trust_key_time");
        return trustEnabled;
    }

    public final boolean isDebugLoggingEnabled()
    {
        // The setting is read only once and the cached value is served after that; only
        // setDebugLoggingEnabled updates the cache, so a row changed by any other path is not seen
        // by this instance.
        if(debugLoggingEnabled == null)
        {
            debugLoggingEnabled = loadDebugLoggingSetting();
        }
        return debugLoggingEnabled;
    }

    public final boolean loadDebugLoggingSetting()
    {
        boolean flag = getBooleanSettingDefaultFalse("debug_logging_enabled");
        return flag;
    }

    public final void setDebugLoggingEnabled(boolean enable)
    {
        // The row is written first and the cache updated after, so the next isDebugLoggingEnabled
        // call matches the stored value.
        setBooleanSetting("debug_logging_enabled", enable);
        debugLoggingEnabled = enable;
    }

    public final TraceMode getBeaconLoggingMode()
    {
        // Off is the value when no row exists. The stored text must exactly match a TraceMode
        // constant name, because Enum.valueOf throws IllegalArgumentException for any other text
        // and NullPointerException for null.
        String valueString = getStringSettingOrDefault("beacon_logging_mode", TraceMode.Off.name());
        TraceMode value = TraceMode.valueOf(valueString);
        return value;
    }

    /// delete device names.
    public void deleteDeviceNames(long peerSerialNumber)
    {
        // Deletes every tr_device_name row whose owner_id equals the peer serial.
        String where = String.format(Locale.US, "%s = ?", "owner_id");
        String[] args = new String[]{ String.valueOf(peerSerialNumber) };
        String table = "tr_device_name";
        deleteRows(table, where, args);
    }

    /// load beacons from database
    public final ArrayList<BeaconRecord> getBeaconsBefore(int maxCount, long utcTimestamp)
    {
        // Returns only beacons strictly older than utcTimestamp, oldest first, up to maxCount.
        // Example: timestamps 5, 9 and 12 with utcTimestamp 10 and maxCount 1 return only 5.
        String where = "timestamp < ?";
        String args[] = new String[] { String.valueOf(utcTimestamp) };
        String orderBy = String.format(Locale.US, "%s ASC", "timestamp");
        String limit = String.valueOf(maxCount);
        ArrayList<BeaconRecord> beaconRecords = queryList(BeaconRecord.class, where, args, orderBy, limit);
        return beaconRecords;
    }

    public void insertBeacon(BeaconRecord beaconRecord)
    {
        insert(BeaconRecord.class, beaconRecord);
    }

    public final void deleteBeaconsInBatches(ArrayList<BeaconRecord> beaconRecords)
    {
        // Same 100-per-batch consuming loop as deleteTrackingInBatches, aimed at tr_beacon.
        int batchSize = 100;
        while(beaconRecords.size() > 0)
        {
            ArrayList<BeaconRecord> batch = new ArrayList<>();
            while(batch.size() < batchSize && beaconRecords.size() > 0)
            {
                BeaconRecord row = beaconRecords.remove(0);
                batch.add(row);
            }
            if(batch.size() > 0)
            {
                deleteBeaconsByIds(batch);
            }
        }
    }

    public final void deleteBeaconsByIds(ArrayList<BeaconRecord> beaconRecords)
    {
        // Takes ids from getId, whereas the other batch deletes use getRecordId.
        StringBuilder idList = new StringBuilder();
        idList.append("id IN (");
        int count = beaconRecords.size();
        String[] args = new String[count];
        for(int i = 0; i < count; i++)
        {
            idList.append("?");
            BeaconRecord row = beaconRecords.get(i);
            args[i] = row.getId().toString();
            if(i < count - 1)
            {
                idList.append(",");
            }
        }
        idList.append(")");
        String where = idList.toString();
        deleteRows("tr_beacon", where, args);
    }

    public int countBeacons()
    {
        // Passing null for both the where text and the args counts every row in the table.
        int count = count("tr_beacon", null, null);
        return count;
    }

    public final void bulkInsertCookiesFromJsonReader(JsonReader jsonReader)
    {
        // Replaces every cookie and its metadata in one transaction: both tables are emptied, then
        // the JSON object is walked. A member's value may be a single cookie object or an array of
        // them, and member names are read but not used.
        if(jsonReader == null)
        {
            return;
        }
        SQLiteDatabase db = null;
        try
        {
            db = openWritableDatabase();
            db.beginTransaction();
            String cookieTable = "tr_cookie";
            String metaDataTable = "tr_cookie_meta_data";
            // The deletes share the insert transaction, so they are marked successful together
            // with the inserts or not at all.
            db.delete(cookieTable, null, null);
            db.delete(metaDataTable, null, null);
            // One CookieRecord and one CookieMetaData are reused for every item, and
            // insertCookieFromJson refills them each time.
            CookieRecord model = new CookieRecord();
            int itemCount = 0;
            jsonReader.beginObject();
            CookieMetaData metaData = new CookieMetaData();
            while(jsonReader.hasNext())
            {
                jsonReader.nextName();
                // A member whose value is neither an object nor an array is not consumed, so the
                // following nextName call throws. That exception is logged like any other, and the
                // transaction is left without setTransactionSuccessful.
                JsonToken nextToken = jsonReader.peek();
                if(nextToken == JsonToken.BEGIN_OBJECT)
                {
                    insertCookieFromJson(db, model, metaData, jsonReader);
                    itemCount++;
                }
                else if(nextToken == JsonToken.BEGIN_ARRAY)
                {
                    jsonReader.beginArray();
                    while(jsonReader.hasNext())
                    {
                        insertCookieFromJson(db, model, metaData, jsonReader);
                        itemCount++;
                    }
                    jsonReader.endArray();
                }
            }
            jsonReader.endObject();
            AppLogger.debug(TRFrameworkDatabase.class, "bulkInsertCookiesFromJsonReader", "Processed " + itemCount + " cookies from json");
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            logException("bulkInsertCookiesFromJsonReader", ex);
        }
        finally
        {
            endTransaction(db);
        }
    }

    public final String getAppStateInfo()
    {
        // Builds the prefix that writeDebugLog puts in front of each message; the trailing ", "
        // separates it from the text that follows.
        String result = String.format(Locale.US, "AppState: %s, PhoneLocked: %s, Battery: %s, ", TRAppLifecycleObserver.getAppState(), TRAppLifecycleObserver.isDeviceLocked(), PlatformInfo.getBatteryStatus(getContext()));
        return  result;
    }

    public final void insertCookieFromJson(SQLiteDatabase database, CookieRecord cookie, CookieMetaData metaData, JsonReader jsonReader)
    {
        // Reads one cookie from the reader's current position and inserts it through the passed
        // database, so the row joins the caller's transaction; insert results are not checked.
        cookie.readFromJson(jsonReader);
        ContentValues cookieValues = cookie.toContentValues();
        database.insert(cookie.getTableName(), null, cookieValues);
        long number = cookie.getNumber();
        // The number is cast to int, so values above Integer.MAX_VALUE wrap. Example: 2147483648
        // becomes -2147483648.
        metaData.setCookieNumber((int) number);
        HashMap<String, String> values = cookie.getMetaData();
        // Writes one metadata row for each key/value pair in the cookie's map, each tagged with
        // that cookie number.
        for(String key: values.keySet())
        {
            String value = values.get(key);
            metaData.setKey(key);
            metaData.setValue(value);
            ContentValues adapter = metaData.toContentValues();
            database.insert(metaData.getTableName(), null, adapter);
        }
    }

    public final void deleteDebugLogsInBatches(ArrayList<DebugLogRecord> debugRecords)
    {
        // Same 100-per-batch consuming loop as deleteTrackingInBatches, aimed at tr_debug_log.
        int batchSize = 100;
        while(debugRecords.size() > 0)
        {
            ArrayList<DebugLogRecord> batch = new ArrayList<>();
            while(batch.size() < batchSize && debugRecords.size() > 0)
            {
                DebugLogRecord row = debugRecords.remove(0);
                batch.add(row);
            }
            if(batch.size() > 0)
            {
                deleteDebugLogsByIds(batch);
            }
        }
    }

    public final void deleteDebugLogsByIds(ArrayList<DebugLogRecord> debugRecords)
    {
        // Builds the same "id IN (?,...)" text as deleteTrackingByIds, from each log's
        // getRecordId.
        StringBuilder idList = new StringBuilder();
        idList.append("id IN (");
        int count = debugRecords.size();
        String[] args = new String[count];
        for(int i = 0; i < count; i++)
        {
            idList.append("?");
            DebugLogRecord row = debugRecords.get(i);
            args[i] = row.getRecordId().toString();
            if(i < count - 1)
            {
                idList.append(",");
            }
        }
        idList.append(")");
        String where = idList.toString();
        deleteRows("tr_debug_log", where, args);
    }

    public void writeDebugLog(String category, String logType, DebugLogEntry.Severity severity, long peerSerialNumber, long commandId, String message, String details)
    {
        // Nothing is written unless the cached debug-logging flag is on.
        final boolean shouldLog = isDebugLoggingEnabled();
        if(shouldLog)
        {
            DebugLogRecord debugRecord = new DebugLogRecord();
            final long timestamp = System.currentTimeMillis();
            debugRecord.setTimestamp(timestamp);
            debugRecord.setSeverity(severity);
            debugRecord.setSource("TRFramework_Android");
            debugRecord.setCategory(category);
            debugRecord.setLogType(logType);
            // Each message is stored with the app-state prefix from getAppStateInfo in front of
            // it.
            debugRecord.setMessage(getAppStateInfo() + message);
            debugRecord.setDetails(details);
            debugRecord.setPlatformInfo(PlatformInfo.getDeviceDescription(getContext()));
            debugRecord.setPeerSerialNumber(Long.valueOf(peerSerialNumber));
            // Uses the cached serial, so no settings query runs for each log once the serial has
            // been loaded.
            long serialNumber = getCachedSerialNumber();
            debugRecord.setSerialNumber(serialNumber);
            debugRecord.setCommandId(commandId);
            // completeRecord runs after every field has been set and before the insert.
            debugRecord.completeRecord();
            insert(DebugLogRecord.class, debugRecord);
        }
    }

    public final void markDebugLogsPending()
    {
        // Marks every row pending, so countPendingDebugLogs and getPendingDebugLogs then cover all
        // stored logs.
        String sql = String.format(Locale.US, "UPDATE %s SET %s = %d;", "tr_debug_log", "upload_state", 1);
        execSql(sql);
    }

    public void clearFirmwareAndDeviceTables()
    {
        // Empties the six tables that the version 10 upgrade creates, one after another; the
        // tables themselves stay in place.
        String table = "tr_firmware_image";
        clearTable(table);
        table = "tr_firmware_set";
        clearTable(table);
        table = "tr_device_name";
        clearTable(table);
        table = "tr_device_entity";
        clearTable(table);
        table = "tr_remote_programming_cookie";
        clearTable(table);
        table = "tr_remote_programming_completion";
        clearTable(table);
    }
}
