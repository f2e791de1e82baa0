/*
 * Keeps the events database under EventManager.maxDbSize by deleting its oldest rows. It estimates
 * how many rows to drop from the file size and the average row size. It reads their ids under the
 * dbHelper lock and passes them to EventManager.removeEvents. It then calls
 * EventManager.onSizeChecked, except when the estimate rounds down to zero.
 */
package onetrack.core;

import util.Logger;

import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import app.AppContext;

class ExceededEventsRemover implements Runnable {

    @Override
    public void run() {
        File dbFile = AppContext.getContext().getDatabasePath(EventManager.dbHelper.getDatabaseName());

        if (dbFile != null) {
            long dbSize = dbFile.length();
            Logger.debug("EventManager",
                    "removeExceededEvents->DB size is " + dbSize + " bytes");

            // A cached count of zero is reloaded from the table, and the check below skips
            // trimming if it is still zero.
            if (EventManager.eventCount.get() == 0) {
                EventManager.eventCount.set(EventManager.getInstance().queryEventCount());
            }

            if(dbSize > EventManager.maxDbSize && EventManager.eventCount.get() > 0) {
                // Remove the oldest events, at most 30 MB worth per run
                long exceededSize = Math.min(dbSize - EventManager.maxDbSize, 1024l * 1024 * 30);
                long averageEventSize = dbSize / EventManager.eventCount.get();
                long exceededEventsCount = exceededSize / averageEventSize;

                Logger.debug("EventManager",
                        "exceededSize: " + exceededSize
                                + ", averageEventSize: " + averageEventSize
                                + ", exceededEventsCount: "
                                + exceededEventsCount);
                // The count is zero when the excess is smaller than one average row, and this
                // return also skips onSizeChecked.
                if(exceededEventsCount <= 0) {
                    Log.w(Logger.buildTag("EventManager"), "exceededEventsCount<=0, return");
                    return;
                }

                ArrayList ids = new ArrayList();
                // Synchronizing on dbHelper keeps this query from interleaving with other code
                // that locks the same helper.
                synchronized (EventManager.dbHelper) {
                    Cursor cursor = null;
                    try {
                        // Oldest rows first by timestamp, reading only the _id column, with the
                        // estimated count passed as the row limit.
                        cursor =
                                EventManager.dbHelper.getWritableDatabase().query("events",
                                        new String[]{"_id"}, null, null, null,
                                        null, "timestamp ASC",
                                        String.valueOf(exceededEventsCount));

                        int idColumnIndex = cursor.getColumnIndex("_id");
                        while (cursor.moveToNext()) {
                            ids.add(cursor.getLong(idColumnIndex));
                        }
                    } catch (Exception ex) {
                        Logger.error("EventManager",
                                "get exceeded ids error, ", ex);
                    } finally {
                        util.IoUtils.closeQuietly(cursor);
                    }
                }

                Logger.debug("EventManager", "id size is " + ids.size());
                EventManager.removeEvents(ids);
            }

            EventManager.onSizeChecked();
        } else {
            Logger.debug("EventManager", "dbFile is null!");
        }
    }
}
