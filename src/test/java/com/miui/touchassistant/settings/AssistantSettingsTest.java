/*
 * Checks AssistantSettings in the Robolectric application. The first test checks that the
 * application is AssistantApp and that static calls taking no context work once it has started.
 * The second test checks that written values read back and notify the provider URIs. The motion
 * behavior key notifies its own URI, while entries notify the base URI, and the enabled flag lands
 * in Settings.System. The third test checks defaults and that the auto-hide list can be emptied.
 */
package com.miui.touchassistant.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.miui.touchassistant.AssistantApp;
import com.miui.touchassistant.entries.EntryManager;
import com.miui.touchassistant.stat.StatHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AssistantSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appStartInitialisesSettingsAndAnalytics() {
        // setPositionY and recordCountEvent take no context, so they pass only if starting the app
        // readied what they use.
        assertTrue(context instanceof AssistantApp);
        AssistantSettings.setPositionY(300);
        assertEquals(300, AssistantSettings.getPositionY());
        StatHelper.recordCountEvent("click_restore");
        // The event counts as recorded when a log line under tag OneTrack names it.
        assertTrue(ShadowLog.getLogsForTag("OneTrack").stream().anyMatch(l -> l.msg.contains("click_restore")));
    }

    @Test
    public void changesReadBackAndNotifyTheProvider() {
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        AssistantSettings.setMotionBehavior(context, "1");
        assertEquals("1", AssistantSettings.getMotionBehavior(context));
        // Index 0 is the first notification in this test: the provider URI with the key appended.
        assertEquals(Uri.withAppendedPath(AssistantProvider.CONTENT_URI, "key_motion_behavior"),
                resolver.getNotifiedUris().get(0).uri);
        AssistantSettings.setEntries(context, Arrays.asList("b", "a"));
        assertEquals(Arrays.asList("b", "a"), AssistantSettings.getEntries(context));
        // The second notification, from setEntries, uses the base URI with no key.
        assertEquals(AssistantProvider.CONTENT_URI, resolver.getNotifiedUris().get(1).uri);
        AssistantSettings.setEnabled(context, 1);
        // The enabled value is read with a default of 0, so the check also fails if the key was
        // never written.
        assertEquals(1, Settings.System.getInt(context.getContentResolver(), "touch_assistant_enabled", 0));
    }

    @Test
    public void defaultsAndFreshLists() {
        assertEquals(EntryManager.getDefaultEntries(), AssistantSettings.getEntries(context));
        assertEquals(-1, AssistantSettings.getEdgeDistance(context));
        assertEquals("0", AssistantSettings.getMotionBehavior(context));
        AssistantSettings.addAutoHidePackage(context, "p1");
        AssistantSettings.addAutoHidePackage(context, "p2");
        // Removing while looping over the returned list works only if each call gives a list of
        // its own; a shared list changed under the loop could throw or skip p2.
        for (String pkg : AssistantSettings.getAutoHidePackages(context)) {
            AssistantSettings.removeAutoHidePackage(context, pkg);
        }
        assertTrue(AssistantSettings.getAutoHidePackages(context).isEmpty());
    }
}
