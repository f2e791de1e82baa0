// Stand-in for the vendor's miui.util.AudioManagerHelper: vibrate and silent on the platform
// AudioManager and system settings.
package miui.util;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

public class AudioManagerHelper {

    /** Vibration is set apart for the normal ringer mode and for silent or vibrate. */
    private static String vibrateSetting(Context context) {
        return context.getSystemService(AudioManager.class).getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                ? "vibrate_in_normal" : Settings.System.VIBRATE_IN_SILENT;
    }

    public static boolean isVibrateEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), vibrateSetting(context), 0) == 1;
    }

    public static void toggleVibrateSetting(Context context) {
        Settings.System.putInt(context.getContentResolver(), vibrateSetting(context),
                isVibrateEnabled(context) ? 0 : 1);
    }

    /** The flags ask for sound or UI feedback, which this stand-in does not give. */
    public static void toggleSilent(Context context, int flags) {
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        audioManager.setRingerMode(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
    }
}
