/*
 * Holds a raw list of config items and an enabled flag. Each item starts at version -1 with empty
 * key, value and source.
 */
package onetrack.core;

import java.util.ArrayList;

public class ConfigSnapshot {
    public ArrayList items;

    public boolean enabled;

    public ConfigSnapshot(ArrayList items, boolean enabled) {
        this.items = items;
        this.enabled = enabled;
    }

    public static class ConfigItem {
        public long version = -1;

        public String key = "";

        public String value = "";

        public String source = "";
    }
}
