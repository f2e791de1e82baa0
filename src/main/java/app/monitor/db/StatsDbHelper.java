/*
 * Opens universal_ot_monitor_db at schema version 1 and creates the app_stats and event_stats
 * tables once, when the database is first created. Neither table has a unique constraint, so
 * keeping one row per key depends on MonitorStatsStore's locked read-then-write.
 */
package app.monitor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatsDbHelper extends SQLiteOpenHelper {
    public StatsDbHelper(Context context) {
        super(context, "universal_ot_monitor_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void createTables(SQLiteDatabase db) {
        // date is an INTEGER column so that the store's date < ? and ORDER BY date DESC compare
        // numbers rather than text.
        String createAppStatsSql = "CREATE TABLE app_stats (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "app_id TEXT," +
                "date INTEGER," +
                "stage TEXT," +
                "reason TEXT," +
                "count INTEGER)";
        db.execSQL(createAppStatsSql);

        String createEventStatsSql = "CREATE TABLE event_stats (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "app_id TEXT," +
                "date INTEGER," +
                "event TEXT," +
                "count INTEGER)";
        db.execSQL(createEventStatsSql);
    }
}
