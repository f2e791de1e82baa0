/*
 * Runs on the background executor from MonitorStatsStore.getRequestFailedInfo. It picks the most
 * recent stats day before today and that day's app id, reads the stage/reason counts and the event
 * counts for that pair, and builds a MonitorInfo from them. It returns null when no earlier day
 * exists or when reading fails. It does not take the helper lock.
 */
package app.monitor.db;

import a1.IoUtils;
import a1.Logger;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.HashMap;
import java.util.concurrent.Callable;

import y0.MonitorInfo;

class MonitorInfoTask implements Callable {
    final MonitorStatsStore owner;

    MonitorInfoTask(MonitorStatsStore store) {
        owner = store;
    }

    public MonitorInfo getMonitorInfo() {
        MonitorInfo result = null;
        try {
            SQLiteDatabase db = owner.dbHelper.getReadableDatabase();
            Pair latestKey = owner.getLatestStatsKey(db, null);
            if (latestKey == null) {
                return null;
            }

            // The counts are read only after a key is found; on a query error these helpers return
            // empty or partial maps, not null.
            HashMap stages = owner.getAppStats(db, null, (Integer) latestKey.first,
                    (String) latestKey.second);

            HashMap events = owner.getEventStats(db, null, (Integer) latestKey.first,
                    (String) latestKey.second);

            MonitorInfo.Builder builder = new MonitorInfo.Builder();
            result = builder.setDate((Integer) latestKey.first)
                    .setAppId((String) latestKey.second)
                    .setStages(stages)
                    .setEvents(events)
                    .build();

        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "getMonitorInfo error: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(null);
        }
        return result;
    }

    @Override
    public Object call() {
        return getMonitorInfo();
    }
}
