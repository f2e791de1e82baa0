/*
 * Stores crash-log records in a local SQLite table named crash through one lazily created shared
 * instance. Each row holds an app id, task id, type, dgt, deadline and an uploaded flag, and all
 * five non-flag fields together are used to find a record again. Building the instance first opens
 * the helper and then deletes every row whose deadline has already passed. Every database access
 * locks on the helper, so inserts, updates, queries and the purge never interleave within the
 * process. Failures are logged and never thrown: the writers return nothing and the query returns
 * null.
 */
package app.monitor.db;

import a1.IoUtils;
import a1.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import t0.AppContext;
import y0.CrashLogInfo;

public class CrashLogStore {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CrashLogStore instance;
    /**
     * Opens the database file and is also the lock that every method holds while it touches the
     * table.
     */
    private final CrashLogHelper dbHelper;

    /**
     * Opens ot_log_config.db at schema version 1; onCreate runs only when the file does not exist
     * yet, so the crash table is created once per install.
     */
    private static class CrashLogHelper extends SQLiteOpenHelper {
        public CrashLogHelper(Context context) {
            super(context, "ot_log_config.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (db == null) {
                return;
            }
            createCrashTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        private void createCrashTable(SQLiteDatabase db) {
            // The table has no unique constraint, so several rows can share the same five lookup
            // fields; task_id, deadline and uploaded are stored as integers.
            String CREATE_TABLE = "CREATE TABLE crash (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "app_id TEXT," +
                    "task_id INTEGER," +
                    "type TEXT," +
                    "dgt TEXT," +
                    "deadline INTEGER," +
                    "uploaded INTEGER)";
            db.execSQL(CREATE_TABLE);
        }
    }

    /**
     * The purge runs on the calling thread before the constructor returns, so the first
     * getInstance call does disk I/O and later readers never see rows that were already expired at
     * that moment.
     */
    private CrashLogStore() {
        dbHelper = new CrashLogHelper(AppContext.getContext());
        removeObsoleteInfo();
    }

    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from each building a store.
     */
    public static CrashLogStore getInstance() {
        if (instance == null) {
            synchronized (CrashLogStore.class) {
                if (instance == null) {
                    instance = new CrashLogStore();
                }
            }
        }
        return instance;
    }

    /**
     * Appends a new row and does not check for an existing match, so calling this twice with the
     * same info stores two rows.
     */
    public void insertCrashLog(CrashLogInfo logInfo) {
        try {
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                
                values.put("app_id", logInfo.getAppId());
                values.put("task_id", logInfo.getTaskId());
                values.put("type", logInfo.getType());
                values.put("dgt", logInfo.getDgt());
                values.put("deadline", logInfo.getDeadline());
                // The flag is stored as 1 or 0 because queryCrashLog treats only the value 1 as
                // uploaded.
                values.put("uploaded", logInfo.isUploaded() ? 1 : 0);
                
                // insertOrThrow reports SQL errors as exceptions, which the catch below logs
                // instead of passing them to the caller.
                long rowId = db.insertOrThrow("crash", null, values);
                
                if (rowId == -1) {
                    Logger.w("OTMonitorDBManager", "addCrashLogInfoToDb insert failed!");
                } else {
                    Logger.i("OTMonitorDBManager", "addCrashLogInfoToDb insert success!");
                }
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "addCrashLogInfoToDb error: " + e.getMessage());
        }
    }

    /**
     * Rows are matched on all five key fields, so every duplicate row is updated; the logged count
     * is 0 when nothing matches.
     */
    public void updateUploadStatus(CrashLogInfo logInfo, boolean uploaded) {
        try {
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("uploaded", uploaded);
                int count = db.update("crash", values,
                        "app_id = ? AND task_id = ? AND type = ? AND dgt = ? AND deadline = ?",
                        new String[]{logInfo.getAppId(), String.valueOf(logInfo.getTaskId()),
                                logInfo.getType(), logInfo.getDgt(), String.valueOf(logInfo.getDeadline())});
                Logger.i("OTMonitorDBManager", "modifyUploadStatus return = " + count);
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "modifyUploadStatus error: " + e.getMessage());
        }
    }

    /**
     * Returns a new CrashLogInfo built from the first matching row, or null when nothing matches
     * or the query fails.
     */
    public CrashLogInfo queryCrashLog(CrashLogInfo logInfo) {
        synchronized (dbHelper) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                cursor = db.query("crash", null,
                        "app_id = ? AND task_id = ? AND type = ? AND dgt = ? AND deadline = ?",
                        new String[]{logInfo.getAppId(), String.valueOf(logInfo.getTaskId()),
                                logInfo.getType(), logInfo.getDgt(), String.valueOf(logInfo.getDeadline())},
                        null, null, null);
                
                // The column indexes are looked up once, before the cursor is moved, and then
                // reused to read the row.
                int appIdIndex = cursor.getColumnIndex("app_id");
                int taskIdIndex = cursor.getColumnIndex("task_id");
                int typeIndex = cursor.getColumnIndex("type");
                int dgtIndex = cursor.getColumnIndex("dgt");
                int deadlineIndex = cursor.getColumnIndex("deadline");
                int uploadedIndex = cursor.getColumnIndex("uploaded");
                
                if (cursor.moveToFirst()) {
                    String appId = cursor.getString(appIdIndex);
                    int taskId = cursor.getInt(taskIdIndex);
                    String type = cursor.getString(typeIndex);
                    String dgt = cursor.getString(dgtIndex);
                    long deadline = cursor.getLong(deadlineIndex);
                    boolean uploaded = cursor.getInt(uploadedIndex) == 1;
                    
                    return new CrashLogInfo(appId, taskId, type, dgt, deadline, uploaded);
                }
            } catch (Exception e) {
                Logger.e("OTMonitorDBManager", "queryLogConfig error: " + e.getMessage());
            } finally {
                // This finally block also runs when the method returns from inside the if block
                // above, so the cursor is closed on every path.
                IoUtils.closeQuietly(cursor);
            }
            return null;
        }
    }

    /**
     * Deletes rows whose deadline is strictly less than the current epoch milliseconds. For
     * example, at a time of 1000 a row with deadline 999 is removed, while a row with deadline
     * 1000 stays.
     */
    public void removeObsoleteInfo() {
        try {
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("crash", "deadline < ?",
                        new String[]{String.valueOf(System.currentTimeMillis())});
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "removeObsoleteInfo error: " + e.getMessage());
        }
    }
}
