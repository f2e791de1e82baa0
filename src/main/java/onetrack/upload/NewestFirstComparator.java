/*
 * Sorts files by last-modified time, newest first.
 */
package onetrack.upload;

import java.io.File;
import java.util.Comparator;

class NewestFirstComparator implements Comparator {
    final UploadLogTaskManager manager;

    NewestFirstComparator(UploadLogTaskManager manager) {
        this.manager = manager;
    }

    public int compareByModified(File first, File second) {
        // The arguments are swapped to reverse the order: times 200 and 100 give Long.compare(100,
        // 200) = -1, so the newer file sorts first.
        return Long.compare(second.lastModified(), first.lastModified());
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareByModified((File) first, (File) second);
    }
}
