/*
 * Links SettingsBackup to the settings SDK's cloud backup hooks. Backup loads the current
 * settings, turns them into JSON with Gson and stores that object under one key. Restore reads the
 * key back, rebuilds a SettingsBackup and writes it to the phone. Whether restore completes or
 * throws, it then starts CoreService to show the floating window if the assistant is enabled, and
 * broadcasts a restore-completed intent. The reported version is 1, and dataPackageVersion is not
 * read.
 */
package com.miui.touchassistant.cloudbackup;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.miui.touchassistant.CoreService;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.CompatUtils;
import com.xiaomi.settingsdk.backup.ICloudBackup;
import com.xiaomi.settingsdk.backup.data.DataPackage;

import org.json.JSONException;
import org.json.JSONObject;

public class TACloudBackupImpl implements ICloudBackup {
   private static final String KEY_TOUCH_ASSISTANT_SETTINGS = "touch_assistant_settings";

   public int getCurrentVersion(Context context) {
      return 1;
   }

   public void onBackupSettings(Context context, DataPackage dataPackage) {
      SettingsBackup settingsBackup = new SettingsBackup();
      settingsBackup.loadFromPhone(context);
      // Gson maps SettingsBackup's fields by name, so renaming a field changes its JSON key, and
      // older backups would leave the renamed field at its default.
      String jsonText = new Gson().toJson(settingsBackup, SettingsBackup.class);

      try {
         dataPackage.addKeyJson(KEY_TOUCH_ASSISTANT_SETTINGS, new JSONObject(jsonText));
      } catch (JSONException jsonException) {
         jsonException.printStackTrace();
      }

   }

   public void onRestoreSettings(Context context, DataPackage dataPackage, int dataPackageVersion) {
      JSONObject jsonSettings = (JSONObject) dataPackage.get(KEY_TOUCH_ASSISTANT_SETTINGS).getValue();

      try {
         SettingsBackup settingsBackup = new Gson().fromJson(jsonSettings.toString(), SettingsBackup.class);
         settingsBackup.restoreToPhone(context);
      } finally {
         if (AssistantSettings.isEnabled(context)) {
            CompatUtils.startServiceAsCurrentUser(context, (new Intent("com.miui.touchassistant.SHOW_FLOATING_WINDOW")).setClass(context, CoreService.class));
         }

         CompatUtils.sendBroadcastAsCurrentUser(context, new Intent("miui.action.TOUCHASSISTANT_RESTORED_COMPLETED"));
      }

   }
}
