// Stand-in for the vendor UI library's SystemProperties: reads android.os.SystemProperties by reflection.
package miuix.core.util;

public class SystemProperties {

    /** The property's value, or "" when it is unset or cannot be read. */
    public static String get(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    public static int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
