/*
 * Reads one integer from Android's secure settings through a static helper.
 */
package app.settings;

import android.content.ContentResolver;
import android.provider.Settings;

public abstract class SecureSettings {

    /**
     * Throws SettingNotFoundException when the setting is missing or not an integer.
     */
    public static int getSecureInt(ContentResolver resolver, String name) throws Settings.SettingNotFoundException {
        return Settings.Secure.getInt(resolver,name);
    }
}
