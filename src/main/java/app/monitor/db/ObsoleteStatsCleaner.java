/*
 * Deletes rows in both stats tables whose date is earlier than the value TimeUtils gives for seven
 * days ago. It holds the store's helper lock so that it never interleaves with counter updates,
 * and it logs errors instead of throwing them.
 */
package app.monitor.db;

import a1.Logger;
import a1.TimeUtils;

import android.database.sqlite.SQLiteDatabase;

class ObsoleteStatsCleaner implements Runnable {
    final MonitorStatsStore owner;

    ObsoleteStatsCleaner(MonitorStatsStore store) {
        owner = store;
    }

    @Override
    public void run() {
        try {
            synchronized (owner.dbHelper) {
                SQLiteDatabase db = owner.dbHelper.getWritableDatabase();
                // The comparison is strict, so rows dated exactly seven days ago are kept.
                db.delete("app_stats", "date < ?",
                        new String[]{String.valueOf(TimeUtils.getDateDaysAgo(7))});
                db.delete("event_stats", "date < ?",
                        new String[]{String.valueOf(TimeUtils.getDateDaysAgo(7))});
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "removeObsoleteInfo error: " + e.getMessage());
        }
    }
}
