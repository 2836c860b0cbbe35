/*
 * Holds one debug log record and converts it between its fields and three other forms: a SQLite
 * row through the DatabaseEntity methods, a JSON report object through toJson, and Parcel or JSON
 * filling through ParcelJsonUtils. Column names, column types, fromCursor and toContentValues all
 * use the same twelve columns, starting with the auto-incremented id. The Severity enum is stored
 * as its numeric code and rebuilt from it on read. Rows are located by id, with getWhereClause
 * supplying the placeholder and getKeyValues its single argument.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import unnamed.ContentValuesHelper;
import unnamed.DatabaseEntity;
import unnamed.DateTimeUtils;
import unnamed.JsonUtils2;
import unnamed.ParcelJsonUtils;
import unnamed.ReportableRecord;

/**
 * A debug log entry stored in the local database.
 */
public class DebugLogEntry implements DatabaseEntity, ReportableRecord
{
    /**
     * The various levels of severity for Debug Log entries
     */
    public enum Severity
    {
        /**
         * These codes, 0 to 4, are the integers written to the severity column.
         */
        All(0),
        Error(1),
        Warning(2),
        Info(3),
        Debug(4);

        public int code;
        Severity(int code)
        {
            this.code = code;
        }
        public final int getCode() {return code;}

        /**
         * Maps a stored code back to a level; codes 0 to 4 map one to one, and any other value
         * falls through to Debug, so a row holding 9 or -1 reads back as Debug and this never
         * returns null.
         */
        public static Severity fromCode(int value)
        {
            switch (value)
            {
                case 0:
                    return All;
                case 1:
                    return Error;
                case 2:
                    return Warning;
                case 3:
                    return Info;
                case 4:
                    return Debug;
                default:
                    return Debug;
            }
        }
    }

    /**
     * Get a short label for a severity value
     * @param level Severity to get label for
     */
    public static final String severityLabel(Severity level)
    {
        // Builds the short tag used by toString, so an Error entry shows as "E" and a Warning as
        // "W"; All keeps its full name.
        switch (level)
        {
            case All:
                return "All";
            case Error:
                return "E";
            case Warning:
                return "W";
            case Info:
                return "I";
            case Debug:
                return "D";
            default:
                // A level without its own case is shown as its numeric code in text.
                return String.valueOf(level.getCode());
        }
    }

    /**
     * The backend database id of the record
     */
    public Long    recordId;

    /**
     * The unix timestamp of the note
     */
    public Long getTimestamp() {return timestamp;}    public Long    timestamp;

    /**
     * The severity of the note
     */
    public Severity getSeverity() {return severity;}    public Severity        severity;

    /**
     * The application that recorded the note
     */
    public String  app;
    /**
     * The category of the note
     */
    public String  category;
    /**
     * The action the note pertains to
     */
    public String  action;

    /**
     * The message in the note
     */
    public String getLogMessage() {return logMessage;}    public String  logMessage;

    /**
     * The key serial number associated with the note
     */
    public Long getKeySerial() {return keySerial;}    public Long    keySerial;
    /**
     * The device serial number associated with the note
     */
    public Long getDeviceSerial() {return deviceSerial;}    public Long    deviceSerial;

    /**
     * Arbitrary additional note information
     */
    public String getOtherContext() {return otherContext;}    public String  otherContext;

    /**
     * The machine name of the device recording the note
     */
    public String getMachineName() {return machineName;}    public String  machineName;

    /**
     * The duration of the action, as indicated by the note
     */
    public Long    actionDuration;

    //region overrides

    @Override
    public String toString()
    {
        // Formats the timestamp in the default time zone with milliseconds, then the severity tag,
        // category/action and message; for example Info with category Scan and action Start gives
        // a line like "<time>, I/Scan:Start, <message>".
        try
        {
            // yyyy-MM-dd HH:mm:ss.SSS
            return String.format(Locale.US, "%s, %s/%s:%s, %s",
                    DateTimeUtils.formatDate(
                            new Date(timestamp), "yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getDefault()),
                    severityLabel(severity),
                    category,
                    action,
                    logMessage);
        }
        catch (Exception ex)
        {
            // A null timestamp fails when unboxed into the Date, and a null severity fails in
            // severityLabel's switch; either failure returns the default Object text instead of
            // throwing.
            return super.toString();
        }
    }

    //endregion

    //region accessors

    /**
     * Gets the database id of the record
     */
    public Long getRecordId() {return recordId;}

    /**
     * Gets the application that recorded the note
     */
    public String getApp() {return app;}

    /**
     * Gets the category of the note
     */
    public String getCategory() {return category;}

    /**
     * Gets the action the note is about
     */
    public String getAction() {return action;}

    public Long getActionDuration() {return actionDuration;}
    //endregion

    //region setters
    public void setRecordId(Long value)
    {
        recordId = value;
    }

    public void setTimestamp(Long value)
    {
        timestamp = value;
    }

    public void setSeverity(Severity value)
    {
        severity = value;
    }

    public void setApp(String value)
    {
        app = value;
    }

    public void setCategory(String value)
    {
        category = value;
    }

    public void setAction(String value)
    {
        action = value;
    }

    public void setLogMessage(String value)
    {
        logMessage = value;
    }

    public void setKeySerial(Long value)
    {
        keySerial = value;
    }

    public void setDeviceSerial(Long value)
    {
        deviceSerial = value;
    }

    public void setOtherContext(String value)
    {
        otherContext = value;
    }

    public void setMachineName(String value)
    {
        machineName = value;
    }

    public void setActionDuration(Long value) {actionDuration = value;}

    //endregion

    @Override
    public String[] getColumnNames()
    {
        // Index-aligned with getColumnTypes, so name i is typed by entry i there; adding a column
        // means changing both arrays, fromCursor, toContentValues and, for reporting,
        // ReportableColumns and toJson.
        return new String[] {
                "id",
                "timestamp",
                "severity",
                "app",
                "category",
                "action",
                "log_message",
                "key_serial",
                "device_serial",
                "other_context",
                "machine_name",
                "action_duration",
        };
    }

    @Override
    public String[] getColumnTypes()
    {
        // The id column is an auto-incrementing primary key; the other entries are SQLite type
        // names, and SQLite does not enforce the length in INTEGER(n).
        return new String[] {
                "INTEGER PRIMARY KEY AUTOINCREMENT",
                "INTEGER(8)",
                "INTEGER(4)",
                "TEXT",
                "TEXT",
                "TEXT",
                "TEXT",
                "INTEGER(8)",
                "INTEGER(8)",
                "TEXT",
                "TEXT",
                "INTEGER(8)"
        };
    }

    // DatabaseEntity
    @Override
    public final String getTableName() {return "tr_debug_log";}
    @Override
    public final String getKeyColumn() {return null;}
    /**
     * Supplies the one argument for the "?" in getWhereClause, the record id as text; id 42 gives
     * {"42"}.
     */
    @Override
    public final String[] getKeyValues() {return new String[] { String.valueOf(getRecordId()) };}
    /**
     * Produces "id = ?", matching a row by its primary key.
     */
    @Override
    public final String getWhereClause() {return String.format("%s = ?", "id");}

    // DatabaseEntity
    @Override
    public void fromCursor(Cursor cursor)
    {
        // Looks each column up by name, so the cursor's column order does not matter, but each of
        // the twelve names must be in the projection, since getColumnIndex returns -1 for a
        // missing one.
        setRecordId(cursor.getLong(cursor.getColumnIndex("id")));
        setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        // The stored integer goes back through Severity.fromCode, so an unexpected value becomes
        // Debug.
        setSeverity(Severity.fromCode(cursor.getInt(cursor.getColumnIndex("severity"))));
        setApp(cursor.getString(cursor.getColumnIndex("app")));
        setCategory(cursor.getString(cursor.getColumnIndex("category")));
        setAction(cursor.getString(cursor.getColumnIndex("action")));
        setLogMessage(cursor.getString(cursor.getColumnIndex("log_message")));
        setKeySerial(cursor.getLong(cursor.getColumnIndex("key_serial")));
        setDeviceSerial(cursor.getLong(cursor.getColumnIndex("device_serial")));
        setOtherContext(cursor.getString(cursor.getColumnIndex("other_context")));
        setMachineName(cursor.getString(cursor.getColumnIndex("machine_name")));
        setActionDuration(cursor.getLong(cursor.getColumnIndex("action_duration")));
    }

    // DatabaseEntity
    @Override
    public ContentValues toContentValues()
    {
        // Writes the same twelve columns by name through ContentValuesHelper, id included, as the
        // reverse of fromCursor.
        ContentValues cv = new ContentValues();
        ContentValuesHelper.putLong(cv, "id", getRecordId());
        ContentValuesHelper.putLong(cv, "timestamp", getTimestamp());
        // Stores the level's numeric code, for example Warning as 2; severity must be set before
        // this call because its code is read directly.
        ContentValuesHelper.putInt(cv, "severity", getSeverity().getCode());
        ContentValuesHelper.putString(cv, "app", getApp());
        ContentValuesHelper.putString(cv, "category", getCategory());
        ContentValuesHelper.putString(cv, "action", getAction());
        ContentValuesHelper.putString(cv, "log_message", getLogMessage());
        ContentValuesHelper.putLong(cv, "key_serial", getKeySerial());
        ContentValuesHelper.putLong(cv, "device_serial", getDeviceSerial());
        ContentValuesHelper.putString(cv, "other_context", getOtherContext());
        ContentValuesHelper.putString(cv, "machine_name", getMachineName());
        ContentValuesHelper.putLong(cv, "action_duration", getActionDuration());
        return cv;
    }

    //region ReportableRecord

    static class ReportableColumns
    {
        // Date/time entry was recorded
        static final String ENTRY_DATE = "EntryDate";
        static final String SEVERITY = "Severity";
        static final String APP = "App";
        static final String CATEGORY = "Category";
        static final String ACTION = "Action";
        static final String LOG_MESSAGE = "LogMessage";
        /** Serial number of the key associated with this entry */
        static final String KEY_SN = "KeySerialNumber";
        /** Serial number of the device associated with this entry */
        static final String DEVICE_SN = "DeviceSerialNumber";
        static final String OTHER_CONTEXT = "OtherContext";
        static final String MACHINE_NAME = "MachineName";
        static final String ACTION_DURATION = "ActionDuration";
    }

    // ReportableRecord

    @Override
    public final JSONObject toJson()
    {
        // Builds the report form keyed by the ReportableColumns names, one key per field; the
        // record id is not included, and the timestamp goes out as UTC text from formatUtc rather
        // than the local time used by toString.
        JSONObject root = new JSONObject();
        JsonUtils2.put(root, ReportableColumns.ENTRY_DATE, DateTimeUtils.formatUtc(getTimestamp()));
        JsonUtils2.put(root, ReportableColumns.SEVERITY, getSeverity());
        JsonUtils2.put(root, ReportableColumns.APP, getApp());
        JsonUtils2.put(root, ReportableColumns.CATEGORY, getCategory());
        JsonUtils2.put(root, ReportableColumns.ACTION, getAction());
        JsonUtils2.put(root, ReportableColumns.LOG_MESSAGE, getLogMessage());
        JsonUtils2.put(root, ReportableColumns.KEY_SN, getKeySerial());
        JsonUtils2.put(root, ReportableColumns.DEVICE_SN, getDeviceSerial());
        JsonUtils2.put(root, ReportableColumns.OTHER_CONTEXT, getOtherContext());
        JsonUtils2.put(root, ReportableColumns.MACHINE_NAME, getMachineName());
        JsonUtils2.put(root, ReportableColumns.ACTION_DURATION, getActionDuration());
        return root;
    }

    @Override
    public void fromJson(JSONObject value)
    {
        // Delegates to ParcelJsonUtils with this entry as the target, as do the two Parcel methods
        // below, so how fields are matched and ordered is decided by that helper rather than in
        // this class.
        ParcelJsonUtils.fillFromJson(this, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes through the same helper that readFromParcel uses to read the entry back.
        ParcelJsonUtils.writeToParcel(this, dest, flags);
    }

    @Override
    public void readFromParcel(Parcel source)
    {
        ParcelJsonUtils.readFromParcel(this, source);
    }

    //endregion
}
