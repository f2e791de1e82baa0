/*
 * Reads, writes and toggles the one-handed mode settings using one of two backends. When
 * Utils.isOneHandedModeSupported is true, the Settings.Secure keys one_handed_mode_enabled and
 * one_handed_mode_activated are used. Otherwise handy_mode_state for user 0 is reached
 * reflectively through hidden per-user settings methods.
 */
package com.miui.touchassistant.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.miui.touchassistant.stat.StatHelper;

public class HandyModeUtils {
    public static boolean isOneHandedModeActivated(Context context) {
        // getUriFor(...).getLastPathSegment() yields the key name itself, here
        // one_handed_mode_activated; a missing value defaults to 1, so an unset setting reads as
        // activated.
        boolean activated = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.getUriFor("one_handed_mode_activated").getLastPathSegment(), 1) == 1;
        LogTag.logVerbose("getOneHandedModeActivated:" + activated);
        return activated;
    }

    public static boolean isHandyModeEnabled(Context context) {
        if (Utils.isOneHandedModeSupported()) {
            boolean enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.getUriFor("one_handed_mode_enabled").getLastPathSegment(), 1) == 1;
            LogTag.logVerbose("isHandyModeEnabled() = " + enabled);
            return enabled;
        }
        // Fallback backend: reads handy_mode_state for user 0; any nonzero value means enabled,
        // and any exception from the reflective call returns false.
        try {
            int handyModeValue = ReflectUtil.ReflAgent.forClass("android.provider.Settings$System").callStatic("getIntForUser", new Class[]{ContentResolver.class, String.class, Integer.TYPE}, context.getContentResolver(), "handy_mode_state", 0).getIntResult();
            LogTag.logVerbose("isHandyModeEnabled(), handyModeValue = " + handyModeValue);
            return handyModeValue != 0;
        } catch (Exception e) {
            LogTag.logWarning("call method error", e);
            return false;
        }
    }

    public static void setHandyModeState(Context context, boolean enabled) {
        LogTag.logVerbose("setHandyModeStateToSettings, value:  " + enabled);
        try {
            if (Utils.isOneHandedModeSupported()) {
                Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.getUriFor("one_handed_mode_enabled").getLastPathSegment(), enabled ? 1 : 0);
            } else {
                // Writes for user 0 through MiuiSettings.System; failures in either branch are
                // only logged.
                ReflectUtil.ReflAgent.forClass("android.provider.MiuiSettings$System").callStatic("putBooleanForUser", new Class[]{ContentResolver.class, String.class, Boolean.TYPE, Integer.TYPE}, context.getContentResolver(), "handy_mode_state", Boolean.valueOf(enabled), 0).getResult();
            }
        } catch (Exception e) {
            LogTag.logWarning("setHandyModeState call method error", e);
        }
    }

    public static void toggleOneHandedModeForS(Context context) {
        // Flips the stored flag. Example: with the setting unset the read gives 1, so 0 is written
        // and nothing is tracked; the next call reads 0, writes 1 and records the activation.
        boolean wasActivated = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.getUriFor("one_handed_mode_activated").getLastPathSegment(), 1) == 1;
        LogTag.logVerbose("toggleOneHandedModeForS, old: " + wasActivated);
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.getUriFor("one_handed_mode_activated").getLastPathSegment(), !wasActivated ? 1 : 0);
        if (!wasActivated) {
            StatHelper.trackOneHandedModeActivated();
        }
    }
}
