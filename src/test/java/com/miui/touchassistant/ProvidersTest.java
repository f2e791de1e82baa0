/*
 * Tests the AI action provider and the settings search provider through the content resolver.
 * execute() sends an "execute_action" call with a request id and a callback URI, and
 * CallbackProvider, registered under that URI's authority, records the extras of any
 * "action_result" call in the static callbackExtras. The calling uid is fixed through
 * ShadowBinder, and each test chooses which package owns that uid and whether the permission is
 * granted, which decides whether the provider acts or returns null.
 */
package com.miui.touchassistant;

import static com.miui.touchassistant.util.AiActionConstant.KEY_ACTION_GET_TOUCHASSISTANTSTATUS;
import static com.miui.touchassistant.util.AiActionConstant.KEY_ACTION_SWITCH_TOUCHASSISTANT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.miui.touchassistant.settings.AssistantSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * Fixed uid reported as the caller; the package owning it is set per test.
     */
    private static final int CALLER_UID = 10123;
    private static final Uri AI_ACTION = Uri.parse("content://com.miui.touchassistant.aiaction");
    /**
     * Static because Robolectric creates the provider instance itself; reset in setUp because it
     * survives between tests.
     */
    private static Bundle callbackExtras;

    public static class CallbackProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("action_result".equals(method)) {
                callbackExtras = extras;
            }
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The authorities match AI_ACTION and the callback URI passed by execute().
        Robolectric.setupContentProvider(AIActionProvider.class, "com.miui.touchassistant.aiaction");
        Robolectric.setupContentProvider(CallbackProvider.class, "com.xiaomi.aicr.callback");
        ShadowBinder.setCallingUid(CALLER_UID);
        callbackExtras = null;
    }

    /**
     * Builds the request extras: the action type, the JSON input "in" (may be null), request id
     * "r1" and the callback URI. It returns the provider's reply Bundle, which is null for a
     * refused caller.
     */
    private Bundle execute(String type, String in) {
        Bundle extras = new Bundle();
        extras.putString("type", type);
        extras.putString("in", in);
        extras.putString("action_request_id", "r1");
        extras.putString("action_callback_uri", "content://com.xiaomi.aicr.callback");
        return app.getContentResolver().call(AI_ACTION, "execute_action", null, extras);
    }

    @Test
    public void allowedCallerSwitchesAssistantAndReadsStatus() throws Exception {
        // The allowed case needs both the expected package for the uid and the granted permission.
        shadowOf(app.getPackageManager()).setPackagesForUid(CALLER_UID, "com.xiaomi.aicr");
        shadowOf(app).grantPermissions("hyperos.permission.READ_AIACTION");

        Bundle on = execute(KEY_ACTION_SWITCH_TOUCHASSISTANT, "{\"enable\":true}");
        // Enabling replies with status 0, stores the setting, starts CoreService, broadcasts
        // completion and calls back with the same request id.
        assertEquals(0, new JSONObject(on.getString("target_out")).getInt("status"));
        assertEquals(true, AssistantSettings.isEnabled(app));
        assertEquals(CoreService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "miui.action.TOUCHASSISTANT_AI_ACTION_COMPLETED".equals(i.getAction())));
        assertEquals("r1", callbackExtras.getString("target_response_id"));

        Bundle status = execute(KEY_ACTION_GET_TOUCHASSISTANTSTATUS, null);
        // result 1 reports the assistant as enabled, and the callback carries the same output.
        assertEquals(1, new JSONObject(status.getString("target_out")).getInt("result"));
        assertEquals(1, new JSONObject(callbackExtras.getString("target_out")).getInt("result"));

        execute(KEY_ACTION_SWITCH_TOUCHASSISTANT, "{\"enable\":false}");
        assertEquals(false, AssistantSettings.isEnabled(app));
        // Disabling when already disabled replies with status -10 instead of 0.
        Bundle again = execute(KEY_ACTION_SWITCH_TOUCHASSISTANT, "{\"enable\":false}");
        assertEquals(-10, new JSONObject(again.getString("target_out")).getInt("status"));
    }

    @Test
    public void refusedCallersGetNull() {
        shadowOf(app.getPackageManager()).setPackagesForUid(CALLER_UID, "com.xiaomi.aicr");
        // Right package but no permission gives null.
        assertNull(execute(KEY_ACTION_SWITCH_TOUCHASSISTANT, "{\"enable\":true}"));
        // Permission granted but a different package also gives null.
        shadowOf(app.getPackageManager()).setPackagesForUid(CALLER_UID, "com.example.other");
        shadowOf(app).grantPermissions("hyperos.permission.READ_AIACTION");
        assertNull(execute(KEY_ACTION_SWITCH_TOUCHASSISTANT, "{\"enable\":true}"));
        // A refused call neither changes the setting nor calls back.
        assertEquals(false, AssistantSettings.isEnabled(app));
        assertNull(callbackExtras);
    }

    @Test
    public void searchProviderReturnsEightSettingsRows() {
        Robolectric.setupContentProvider(SecSettingsSearchProvider.class, "com.miui.touchassistant.search");
        Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.miui.touchassistant.search"), null, null, null, null);
        assertEquals(8, cursor.getCount());
        cursor.moveToPosition(4);
        // Row 4's title is string X formatted with 3.
        assertEquals(app.getString(R.string.X, 3), cursor.getString(cursor.getColumnIndex("title")));
        cursor.moveToPosition(3);
        // Row 3 opens MainActivity through the auto-hide action.
        assertEquals("miui.intent.action.TOUCH_ASSISTANT_AUTOHIDE",
                cursor.getString(cursor.getColumnIndex("intentAction")));
        assertEquals("com.miui.touchassistant.MainActivity",
                cursor.getString(cursor.getColumnIndex("intentTargetClass")));
    }
}
