/*
 * The base for assistant entries, identified only by their key: equals and hashCode both use
 * entryKey, so two entries with the same key match in collections whatever their subclass.
 * Subclasses supply the icon and title. Sort order 0, selectable and not hidden are defaults that
 * subclasses may override.
 */
package com.miui.touchassistant.entries;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public abstract class EntryInfo {
   private String entryKey;

   public EntryInfo(String entryKey) {
      this.entryKey = entryKey;
   }

   public abstract Drawable getAppIcon(Context context);

   public abstract Drawable getIcon(Context context);

   public String getEntryKey() {
      return this.entryKey;
   }

   public int getSortOrder() {
      return 0;
   }

   public abstract String getTitle(Context context);

   @Override
   public boolean equals(Object object) {
      return object instanceof EntryInfo && TextUtils.equals(this.entryKey, ((EntryInfo)object).getEntryKey());
   }

   public boolean isSelectable() {
      return true;
   }

   public boolean isHidden() {
      return false;
   }

   @Override
   public int hashCode() {
      // A null key makes this throw NullPointerException, although equals treats two null keys as
      // equal.
      return this.entryKey.hashCode();
   }
}
