/*
 * Exposes a content provider whose query, insert, update, delete, getType and call operations are
 * each passed unchanged to a ContentProviderWrapper built around this provider. The wrapper is
 * only assigned in onCreate, so every delegate relies on onCreate having run first.
 */
package com.miui.touchassistant;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.miui.touchassistant.util.ContentProviderWrapper;

public class AIActionProvider extends ContentProvider {

    private ContentProviderWrapper wrapper;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return wrapper.call(method, arg, extras);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return wrapper.delete(uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return wrapper.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return wrapper.insert(uri, values);
    }

    @Override
    public boolean onCreate() {
        // Created here rather than in a field initializer so the wrapper receives the provider the
        // system has set up; every other method dereferences this field.
        wrapper = new ContentProviderWrapper(this);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return wrapper.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return wrapper.update(uri, values, selection, selectionArgs);
    }
}
