// Stand-in for the vendor settings SDK: writes an app's DataPackage as JSON to a backup file and
// reads it back.
package com.xiaomi.settingsdk.backup;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.xiaomi.settingsdk.backup.data.DataPackage;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class SettingsBackupHelper {
    private static final String TAG = "SettingsBackupHelper";

    public static void backupSettings(Context context, ParcelFileDescriptor fd, ICloudBackup backup) {
        DataPackage dataPackage = new DataPackage();
        backup.onBackupSettings(context, dataPackage);
        try {
            JSONObject root = new JSONObject()
                    .put("version", backup.getCurrentVersion(context))
                    .put("data", dataPackage.toJson());
            FileOutputStream out = new FileOutputStream(fd.getFileDescriptor());
            out.write(root.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, "backupSettings failed", e);
        }
    }

    public static void restoreSettings(Context context, ParcelFileDescriptor fd, ICloudBackup backup) {
        try {
            byte[] bytes = new FileInputStream(fd.getFileDescriptor()).readAllBytes();
            JSONObject root = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            backup.onRestoreSettings(context, DataPackage.fromJson(root.getJSONObject("data")),
                    root.getInt("version"));
        } catch (Exception e) {
            Log.e(TAG, "restoreSettings failed", e);
        }
    }
}
