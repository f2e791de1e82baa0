/*
 * Covers both ways HandyModeUtils reads one-handed mode. When ro.support_one_handed_mode is true,
 * the state written by setHandyModeState reads back. Otherwise the state is read from
 * handy_mode_state in Settings.System, and reads false while that key is missing.
 */
package com.miui.touchassistant.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class HandyModeUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void platformOneHandedModeKeepsTheStateWritten() {
        // The override makes this system property read true for this test only.
        ShadowSystemProperties.override("ro.support_one_handed_mode", "true");
        HandyModeUtils.setHandyModeState(context, false);
        assertFalse(HandyModeUtils.isHandyModeEnabled(context));
        HandyModeUtils.setHandyModeState(context, true);
        assertTrue(HandyModeUtils.isHandyModeEnabled(context));
    }

    @Test
    public void otherDevicesReadHandyModeThroughTheHiddenSettingsCall() {
        // A missing key makes the reflected getIntForUser throw, which counts as disabled.
        assertFalse(HandyModeUtils.isHandyModeEnabled(context));
        // Once the key exists with 1, the same read gives true.
        Settings.System.putInt(context.getContentResolver(), "handy_mode_state", 1);
        assertTrue(HandyModeUtils.isHandyModeEnabled(context));
    }
}
