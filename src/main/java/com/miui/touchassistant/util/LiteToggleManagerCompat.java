/*
 * Keeps a process-wide table of toggle states, refreshes the ringer entry from the audio manager,
 * and switches silent mode through a reflective helper.
 */
package com.miui.touchassistant.util;

import android.content.Context;
import android.media.AudioManager;

public class LiteToggleManagerCompat {
    private static final String TAG = LiteToggleManagerCompat.class.getSimpleName();

    /**
     * Static state shared across the process, indexed by toggle id; getToggleState throws
     * ArrayIndexOutOfBoundsException for ids outside 0–31.
     */
    private static boolean[] toggleStates = new boolean[32];

    public static boolean getToggleState(int toggle) {
        return toggleStates[toggle];
    }

    public static void toggleSilentMode(Context context) {
        try {
            ReflectUtil.ReflAgent.forClass("miui.util.AudioManagerHelper").callStatic(
                    "toggleSilent", new Class[]{Context.class, Integer.TYPE},
                    context, 4);
        } catch (Exception e) {
            LogTag.logWarning("setHandyModeState call method error", e);
        }
    }

    public static void updateRingerState(Context context) {
        int ringerState;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Prefers the hidden getRingerModeInternal and falls back to the public getRingerMode if
        // the reflective call fails.
        try {
            ringerState = ReflectUtil.ReflAgent.forObject(audioManager).call("getRingerModeInternal",
                    new Class[0], null).getIntResult();
            LogTag.logWithTag(TAG, "getRingerModeInternal=> " + ringerState);
        } catch (Exception e) {
            LogTag.logWithTagAndLevel(TAG, "getRingerModeInternal call method error" + e);
            ringerState = audioManager.getRingerMode();
            LogTag.logWithTag(TAG, "getRingerMode => " + audioManager.getRingerMode());
        }
        // Any mode other than RINGER_MODE_NORMAL, whether silent or vibrate, counts as true.
        boolean silentOrVibrateMode = ringerState != AudioManager.RINGER_MODE_NORMAL;
        // the ringer toggle's slot holds the silent state
        toggleStates[LiteToggleManager.TOGGLE_RINGER] = silentOrVibrateMode;
    }
}
