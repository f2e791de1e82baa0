/*
 * An entry backed by an app component. The key is converted to a ComponentName once, in the
 * constructor, through Entries.toComponentName. The icon and title are looked up through
 * PackageManager on every call, and each lookup falls back to bundled resources when the lookup
 * fails. getIcon simply delegates to getAppIcon.
 */
package com.miui.touchassistant.entries;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.miui.touchassistant.R;
import com.miui.touchassistant.util.LogTag;

public class AppEntryInfo extends EntryInfo {
   private ComponentName componentName;
   private Drawable icon;
   private String title;

   public AppEntryInfo(String entryKey) {
      super(entryKey);
      this.componentName = Entries.toComponentName(entryKey);
   }

   @Override
   public Drawable getIcon(Context context) {
      return this.getAppIcon(context);
   }

   /**
    * Returns the icon of the whole package, not of the activity. A package that is not installed
    * yields drawable m.
    */
   @Override
   public Drawable getAppIcon(Context context) {
      String packageName = this.componentName.getPackageName();
      LogTag.logVerbose("AppEntryInfo, getIcon ComponentName.PackageName: " + packageName);

      try {
         this.icon = context.getPackageManager().getApplicationIcon(packageName);
      } catch (PackageManager.NameNotFoundException nameNotFoundException) {
         LogTag.logWarning("error get app icons ", nameNotFoundException);
         this.icon = ContextCompat.getDrawable(context, R.drawable.m);
      }

      return this.icon;
   }

   /**
    * Tries the activity label first, then the application label, then string b. For example, if
    * the activity no longer exists but the package does, the app's name is shown.
    */
   @Override
   public String getTitle(Context context) {
      PackageManager packageManager = context.getPackageManager();

      try {
         this.title = packageManager.getActivityInfo(this.componentName, 0).loadLabel(packageManager).toString();
      } catch (PackageManager.NameNotFoundException nameNotFoundException) {
         LogTag.logWarning("error get app title: ", nameNotFoundException);

         try {
            this.title = packageManager.getApplicationLabel(packageManager.getApplicationInfo(this.componentName.getPackageName(), 0)).toString();
         } catch (Exception exception) {
            LogTag.logWarning("error get app label: ", exception);
            this.title = context.getString(R.string.b);
         }
      }

      return this.title;
   }
}
