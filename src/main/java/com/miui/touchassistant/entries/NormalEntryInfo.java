/*
 * Describes an entry whose icon and title come from resource ids fixed at construction. Both are
 * resolved against the caller's context on every call: the drawable is loaded through
 * ContextCompat and the string through getString.
 */
package com.miui.touchassistant.entries;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class NormalEntryInfo extends EntryInfo {


    private int iconRes;
    private int labelRes;

    public NormalEntryInfo(String key, int iconRes, int labelRes) {
        super(key);
        this.iconRes = iconRes;
        this.labelRes = labelRes;
    }

    @Override
    public Drawable getIcon(Context context) {
        // The entry icon and the app icon are the same drawable.
        return getAppIcon(context);
    }

    @Override
    public Drawable getAppIcon(Context context) {
        return ContextCompat.getDrawable(context, iconRes);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(labelRes);
    }
}
