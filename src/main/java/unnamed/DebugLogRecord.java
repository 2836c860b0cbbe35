/*
 * Extends the framework's debug log row with one extra column, upload_state, added after the
 * parent's columns in the names, types, cursor reading and ContentValues. It also maps this app's
 * setter names onto the parent's setters. Names and types each grow by one, so the new name and
 * its type stay at matching positions.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivono.fs.trframework.DebugLogEntry;

import java.util.Arrays;

/**
 * The debug log row from schema version 4 on: DebugLogEntry plus its upload state
 * (1 = waiting for upload).
 */
public class DebugLogRecord extends DebugLogEntry {
    public Integer uploadState;

    @Override
    public String[] getColumnNames() {
        String[] names = super.getColumnNames();
        // Copies the parent's names into an array one longer and fills the last slot, e.g. 5 names
        // become 6 with upload_state at index 5.
        String[] out = Arrays.copyOf(names, names.length + 1);
        out[names.length] = "upload_state";
        return out;
    }

    @Override
    public String[] getColumnTypes() {
        String[] types = super.getColumnTypes();
        String[] out = Arrays.copyOf(types, types.length + 1);
        out[types.length] = "INTEGER(4)";
        return out;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        // Runs after the parent so the parent's columns load first; null is passed as the fallback
        // argument.
        uploadState = CursorValues.getInteger(cursor, "upload_state", null);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        // The parent's values come first, then the extra column is added to the same object.
        ContentValuesHelper.putInt(cv, "upload_state", uploadState);
        return cv;
    }

    public void setSource(String value) { setApp(value); }
    public void setLogType(String value) { setAction(value); }
    public void setMessage(String value) { setLogMessage(value); }
    public void setDetails(String value) { setOtherContext(value); }
    public void setPlatformInfo(String value) { setMachineName(value); }
    public void setPeerSerialNumber(Long value) { setDeviceSerial(value); }
    public void setSerialNumber(long value) { setKeySerial(value); }
    public void setCommandId(long value) { setActionDuration(value); }

    /** Marks the record as waiting for upload. */
    public void completeRecord() { uploadState = 1; }
}
