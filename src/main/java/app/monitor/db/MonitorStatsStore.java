/*
 * Keeps daily per-app counters in two tables, app_stats keyed by stage and reason and event_stats
 * keyed by event name, both opened through StatsDbHelper. The add methods read the current count
 * and then update or insert while holding the helper lock, so repeated calls add up. deleteStats
 * removes one day for one app, and the constructor queues a background purge of old days.
 * getRequestFailedInfo hands a MonitorInfoTask to the background executor and waits for the report
 * of the latest earlier day. Each query helper works on a database handed in by its caller and
 * closes its own cursor.
 */
package app.monitor.db;

import a1.BackgroundExecutor;
import a1.IoUtils;
import a1.Logger;
import a1.TimeUtils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import t0.AppContext;
import y0.MonitorInfo;

public class MonitorStatsStore {
    private static volatile MonitorStatsStore instance;
    /**
     * Package-private so that MonitorInfoTask and ObsoleteStatsCleaner can reach it; the writers
     * and the cleaner also synchronize on it.
     */
    StatsDbHelper dbHelper = new StatsDbHelper(AppContext.getContext());

    /**
     * Returns a Pair of (date, app id). app_stats is tried first, and event_stats is used only
     * when app_stats has no row dated before today. The cursor argument is replaced inside each
     * helper, so callers pass null.
     */
    final Pair getLatestStatsKey(SQLiteDatabase db, Cursor cursor) {
        Pair latestKey = getKeyFromAppStats(db, cursor);
        if (latestKey == null) {
            latestKey = getKeyFromEventStats(db, cursor);
        }
        return latestKey;
    }

    /**
     * Builds a map from stage to a map from reason to count. Grouping by stage and reason gives
     * one row per pair; for example, rows (s1,r1,3), (s1,r2,5) and (s2,r1,1) become {s1={r1=3,
     * r2=5}, s2={r1=1}}.
     */
    final HashMap getAppStats(SQLiteDatabase db, Cursor cursor, int latestDate,
                              String latestAppId) {
        HashMap stats = new HashMap();
        try {
            String selection = "app_id = ? AND date = ?";
            String[] selectionArgs = {latestAppId, String.valueOf(latestDate)};
            cursor = db.query("app_stats",
                    new String[]{"stage", "reason", "count"},
                    selection,
                    selectionArgs,
                    "stage, reason",
                    null,
                    null);
            while (cursor.moveToNext()) {
                String stage = cursor.getString(cursor.getColumnIndexOrThrow("stage"));
                String reason = cursor.getString(cursor.getColumnIndexOrThrow("reason"));
                int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                HashMap countMap;
                // The inner map for a stage is created on its first row and reused for that
                // stage's later reasons.
                if (stats.containsKey(stage)) {
                    countMap = (HashMap) stats.get(stage);
                } else {
                    countMap = new HashMap();
                    stats.put(stage, countMap);
                }
                countMap.put(reason, count);
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "getAppStats error: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return stats;
    }

    /**
     * The volatile field makes the instance fully built before other threads can see it through
     * the unsynchronized first check.
     */
    public static MonitorStatsStore getInstance() {
        if (instance == null) {
            synchronized (MonitorStatsStore.class) {
                if (instance == null) {
                    instance = new MonitorStatsStore();
                }
            }
        }
        return instance;
    }

    /**
     * Orders dates before today in descending order and keeps only one row, which gives the newest
     * earlier day. For example, with rows for today and two days ago, it picks two days ago,
     * because today's counts may still be growing.
     */
    private Pair getKeyFromAppStats(SQLiteDatabase db, Cursor cursor) {
        Pair latestKey = null;
        try {
            int date = TimeUtils.getDateDaysAgo(0);
            cursor = db.query("app_stats",
                    new String[]{"app_id", "date"},
                    "date < ? ",
                    new String[]{String.valueOf(date)},
                    null,
                    null,
                    "date DESC",
                    "1");
            if (cursor != null && cursor.moveToNext()) {
                String appId = cursor.getString(cursor.getColumnIndexOrThrow("app_id"));
                int recordDate = cursor.getInt(cursor.getColumnIndexOrThrow("date"));
                latestKey = new Pair(recordDate, appId);
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "getKeyFromAppStats error: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return latestKey;
    }

    /**
     * The purge runs asynchronously, so queries made right after construction may still see rows
     * that are about to be deleted.
     */
    private MonitorStatsStore() {
        scheduleCleanup();
    }

    /**
     * Returns the stored count, or null when no row exists or the query fails.
     */
    private Integer getEventStatsCount(SQLiteDatabase db, String appId, int date,
                                       String eventName) {
        Integer result = null;
        Cursor cursor = null;
        try {
            String selection = "app_id = ? AND date = ? AND event = ?";
            String[] selectionArgs = {appId, String.valueOf(date), eventName};
            cursor = db.query("event_stats",
                    new String[]{"count"},
                    selection,
                    selectionArgs,
                    null, null, null);
            // Only the first row is read, and this method is used only to choose between UPDATE
            // and INSERT.
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "getEventStatsRecordCount error: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Maps each event name to its count; if two rows share an event name, the later row's count
     * replaces the earlier one.
     */
    final HashMap getEventStats(SQLiteDatabase db, Cursor cursor, int latestDate,
                                String latestAppId) {
        HashMap stats = new HashMap();
        try {
            String selection = "app_id = ? AND date = ?";
            String[] selectionArgs = {latestAppId, String.valueOf(latestDate)};
            cursor = db.query("event_stats",
                    new String[]{"event", "count"},
                    selection,
                    selectionArgs,
                    null, null, null);
            while (cursor.moveToNext()) {
                String event = cursor.getString(cursor.getColumnIndexOrThrow("event"));
                int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                stats.put(event, count);
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "getEventStats error: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return stats;
    }

    /**
     * Works like getEventStatsCount but is also keyed by stage and reason; null means that
     * addAppStatsRecord will insert a new row.
     */
    private Integer getAppStatsCount(SQLiteDatabase db, String appId, int date,
                                     String stage, String reason) {
        Integer result = null;
        Cursor cursor = null;
        try {
            String selection = "app_id = ? AND date = ? AND stage = ? AND reason = ?";
            String[] selectionArgs = {appId, String.valueOf(date), stage, reason};
            cursor = db.query("app_stats",
                    new String[]{"count"},
                    selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "getAppStatsRecordCount error: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Clears one app's day from both tables under the lock, so no counter update can land between
     * the two deletes.
     */
    public void deleteStats(int date, String appId) {
        try {
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("app_stats", "date = ? AND app_id = ?", new String[]{String.valueOf(date),
                        appId});
                db.delete("event_stats", "date = ? AND app_id = ?", new String[]{String.valueOf(date),
                        appId});
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "deleteOTMonitorInfo error: " + e.getMessage());
        }
    }

    /**
     * Same newest-earlier-day lookup, run against event_stats.
     */
    private Pair getKeyFromEventStats(SQLiteDatabase db, Cursor cursor) {
        Pair latestKey = null;
        try {
            int date = TimeUtils.getDateDaysAgo(0);
            cursor = db.query("event_stats",
                    new String[]{"app_id", "date"},
                    "date < ? ",
                    new String[]{String.valueOf(date)},
                    null,
                    null,
                    "date DESC",
                    "1");
            if (cursor != null && cursor.moveToNext()) {
                String appId = cursor.getString(cursor.getColumnIndexOrThrow("app_id"));
                int recordDate = cursor.getInt(cursor.getColumnIndexOrThrow("date"));
                latestKey = new Pair(recordDate, appId);
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "getKeyFromEventStats error: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return latestKey;
    }

    /**
     * The count read and the write happen inside one lock, so two callers cannot both see null and
     * insert duplicate rows. For example, a stored count of 4 plus a value of 3 becomes 7; with no
     * row, a new row starts at 3.
     */
    public void addEventStatsRecord(String appId, int date, String eventName, int value) {
        try {
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Integer count = getEventStatsCount(db, appId, date, eventName);
                Logger.i("OTMonitorDBManager", "addEventStatsRecord countInDB: " + count);
                if (count != null) {
                    db.execSQL("UPDATE event_stats SET count = count + ? WHERE app_id = ? AND date = ? AND event = ?",
                            new Object[]{value, appId, date, eventName});
                } else {
                    db.execSQL("INSERT INTO event_stats (app_id, date, event, count) VALUES (?, ?, ?, ?)",
                            new Object[]{appId, date, eventName, value});
                }
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "addEventStatsRecord error: " + e.getMessage());
        }
    }

    /**
     * Accumulates in the same way, keyed by app, date, stage and reason.
     */
    public void addAppStatsRecord(String appId, int date, String stage, String reason, int count) {
        try {
            synchronized (dbHelper) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Integer recordCount = getAppStatsCount(db, appId, date, stage, reason);
                Logger.i("OTMonitorDBManager", "addAppStatsRecord countInDB: " + recordCount);
                if (recordCount != null) {
                    db.execSQL("UPDATE app_stats SET count = count + ? WHERE " +
                                    "app_id = ? AND date = ? AND stage = ? AND reason = ?",
                            new Object[]{count, appId, date, stage, reason});
                } else {
                    db.execSQL("INSERT INTO app_stats (app_id, date, stage, reason, count) " +
                                    "VALUES (?, ?, ?, ?, ?)",
                            new Object[]{appId, date, stage, reason, count});
                }
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "addAppStatsRecord error: " + e.getMessage());
        }
    }

    /**
     * Blocks the caller for up to 10 seconds. A timeout, an interruption or a task error is logged
     * and null is returned. The future is not cancelled, so the task keeps running after a
     * timeout.
     */
    public MonitorInfo getRequestFailedInfo() {
        MonitorInfo result = null;
        MonitorInfoTask task = new MonitorInfoTask(this);
        try {
            FutureTask<MonitorInfo> future = new FutureTask<>(task);
            BackgroundExecutor.execute(future);
            result = future.get(10, TimeUnit.SECONDS);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            Logger.e("OTMonitorDBManager", "getRequestFailedInfo futureTask error: " + e.getMessage());
        }
        return result;
    }

    /**
     * Public, so the purge can be queued again at any time; each call submits a new cleaner.
     */
    public void scheduleCleanup() {
        BackgroundExecutor.execute(new ObsoleteStatsCleaner(this));
    }
}
