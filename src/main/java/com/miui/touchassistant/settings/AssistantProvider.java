/*
 * Supplies the content URI that AssistantSettings passes to notifyChange, so observers can watch
 * for settings changes. Every query, insert, update and delete does nothing and returns null or 0.
 */
package com.miui.touchassistant.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Gives the settings their content URI: AssistantSettings notifies it when entries or the motion
 * behaviour change. It serves no data.
 */
public class AssistantProvider extends ContentProvider {
    /**
     * Base of the per-key URIs as well: setMotionBehavior notifies on this URI with its preference
     * key appended.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.miui.touchassistant.settings");

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; the provider has nothing to load.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
