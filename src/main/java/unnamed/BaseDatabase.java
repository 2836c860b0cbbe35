/*
 * Keeps one static open database for the app. openWith builds a subclass instance and wraps it in
 * an SQLiteOpenHelper that creates the entity tables and forwards lifecycle calls; only then does
 * it become the shared instance. open instead closes the shared instance and deletes the database
 * file. The instance methods read and write through the helper using raw SQL, counts, single-value
 * queries and entity mapping via DatabaseEntity. Failures to open come back as a TRError, with
 * null meaning success.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivono.fs.trframework.TRError;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One shared SQLite database whose tables are the subclass's entities. The tables are created
 * from getTableClasses() before the subclass's onCreate runs.
 */
public abstract class BaseDatabase {
    /**
     * The one database the app uses; openWith replaces it and open clears it.
     */
    protected static BaseDatabase instance;
    private Context context;
    private SQLiteOpenHelper helper;

    public abstract String getDatabaseName();
    public abstract int getVersion();
    public abstract void onCreate(SQLiteDatabase db);
    public abstract void onOpen(SQLiteDatabase db);
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    public abstract Vector<DatabaseEntity> getTableClasses();

    /** Closes the shared database and deletes its file. */
    public static synchronized TRError open(Context context, Class<? extends BaseDatabase> type) {
        try {
            if (instance != null) {
                instance.helper.close();
            }
            instance = null;
            // A fresh instance is made only to ask for the file name, since getDatabaseName is an
            // instance method.
            context.deleteDatabase(type.newInstance().getDatabaseName());
            return null;
        } catch (Exception ex) {
            // Reflection or deletion errors are returned as a TRError instead of being thrown.
            return TRError.undefinedWithMessage("Unable to drop database: " + ex);
        }
    }

    /** Opens (creating or upgrading) the shared database; the password is SQLCipher's key in the original store. */
    public static synchronized TRError openWith(Context context, Class<? extends BaseDatabase> type, String password) {
        try {
            final BaseDatabase db = type.newInstance();
            // Only the application context is kept, so the database does not hold on to an
            // activity.
            db.context = context.getApplicationContext();
            db.helper = new SQLiteOpenHelper(db.context, db.getDatabaseName(), null, db.getVersion()) {
                @Override public void onCreate(SQLiteDatabase sdb) {
                    // Runs only for a new file. Every entity table is created first, so the
                    // subclass's onCreate can fill them.
                    for (DatabaseEntity e : db.getTableClasses()) {
                        sdb.execSQL(SqlUtil.createTableSql(e));
                    }
                    db.onCreate(sdb);
                }
                @Override public void onOpen(SQLiteDatabase sdb) { db.onOpen(sdb); }
                @Override public void onUpgrade(SQLiteDatabase sdb, int o, int n) { db.onUpgrade(sdb, o, n); }
                // A downgrade also goes to onUpgrade, with oldVersion above newVersion, so
                // onUpgrade has to handle both directions.
                @Override public void onDowngrade(SQLiteDatabase sdb, int o, int n) { db.onUpgrade(sdb, o, n); }
            };
            // Opening here makes create or upgrade run now. A failure therefore returns an error
            // while the previous instance is still in place, and that instance is closed only
            // after the new one has opened.
            db.helper.getWritableDatabase();
            if (instance != null) {
                instance.helper.close();
            }
            instance = db;
            return null;
        } catch (Exception ex) {
            return TRError.undefinedWithMessage("Unable to open database: " + ex);
        }
    }

    public final Context getContext() { return context; }

    /**
     * SQLiteOpenHelper keeps the database open after the first call, so repeated calls return the
     * same connection.
     */
    public final SQLiteDatabase openWritableDatabase() { return helper.getWritableDatabase(); }

    public final void endTransaction(SQLiteDatabase db) {
        // Skips null and a database with no open transaction, so a finally block can call it
        // unconditionally.
        if (db != null && db.inTransaction()) {
            db.endTransaction();
        }
    }

    public final void logSql(String sql) { AppLogger.debug(getClass(), "sql", sql); }

    public final void logException(String method, Exception ex) { AppLogger.infoCause(getClass(), method, ex); }

    public final void execSql(String sql) {
        logSql(sql);
        openWritableDatabase().execSQL(sql);
    }

    public final int count(String table, String where, String[] args) {
        // queryNumEntries returns a long, which is cut to int here.
        return (int) DatabaseUtils.queryNumEntries(openWritableDatabase(), table, where, args);
    }

    public final int queryInt(String sql, int defaultValue) {
        try (Cursor c = openWritableDatabase().rawQuery(sql, null)) {
            // No row and a NULL first column both yield defaultValue; for example, SELECT MAX(id)
            // on an empty table gives defaultValue.
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : defaultValue;
        }
    }

    public final byte[] queryBlob(String sql, String[] args) {
        try (Cursor c = openWritableDatabase().rawQuery(sql, args)) {
            // Returns null when the query finds no row.
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }

    public final String queryString(String sql, String[] args, String defaultValue) {
        try (Cursor c = openWritableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : defaultValue;
        }
    }

    public final ArrayList<Long> queryLongList(String sql, String[] args) {
        ArrayList<Long> list = new ArrayList<>();
        try (Cursor c = openWritableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(c.getLong(0));
            }
        }
        return list;
    }

    public final <T extends DatabaseEntity> T queryFirst(Class<T> type, String where, String[] args, String orderBy) {
        // The limit "1" makes the database stop after one row.
        ArrayList<T> list = queryList(type, where, args, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public final <T extends DatabaseEntity> ArrayList<T> queryList(Class<T> type, String where, String[] args, String orderBy, String limit) {
        ArrayList<T> list = new ArrayList<>();
        try {
            // A throwaway instance supplies the table name; each row then gets a fresh instance
            // filled from the cursor.
            String table = type.newInstance().getTableName();
            try (Cursor c = openWritableDatabase().query(table, null, where, args, null, null, orderBy, limit)) {
                while (c.moveToNext()) {
                    T row = type.newInstance();
                    row.fromCursor(c);
                    list.add(row);
                }
            }
        } catch (InstantiationException | IllegalAccessException ex) {
            // A reflection failure is logged and the rows gathered so far are returned, so an
            // empty list may mean an error.
            logException("queryList", ex);
        }
        return list;
    }

    public final int deleteRows(String table, String where, String[] args) {
        return openWritableDatabase().delete(table, where, args);
    }

    public final void clearTable(String table) { deleteRows(table, null, null); }

    public final <T extends DatabaseEntity> long insert(Class<T> type, T row) {
        return openWritableDatabase().insert(row.getTableName(), null, row.toContentValues());
    }

    public final <T extends DatabaseEntity> void insertAll(Class<T> type, List<T> rows) {
        SQLiteDatabase db = openWritableDatabase();
        // All rows share one transaction. If an insert throws, finally ends the transaction
        // without setTransactionSuccessful and every row rolls back. SQLiteDatabase.insert reports
        // a failed row by returning -1 rather than throwing, so such a row does not undo the
        // others.
        db.beginTransaction();
        try {
            for (T row : rows) {
                db.insert(row.getTableName(), null, row.toContentValues());
            }
            db.setTransactionSuccessful();
        } finally {
            endTransaction(db);
        }
    }

    /** Updates the row its key selects, or inserts it when there is none (upsert). */
    public final <T extends DatabaseEntity> void insertOrReplace(Class<T> type, T row) {
        SQLiteDatabase db = openWritableDatabase();
        ContentValues values = row.toContentValues();
        String where = row.getWhereClause();
        // With no key clause the row is inserted directly; otherwise an update that matches no row
        // falls through to an insert.
        if (where == null || db.update(row.getTableName(), values, where, row.getKeyValues()) == 0) {
            db.insert(row.getTableName(), null, values);
        }
    }

    public final <T extends DatabaseEntity> void save(Class<T> type, T row) { insertOrReplace(type, row); }
}
