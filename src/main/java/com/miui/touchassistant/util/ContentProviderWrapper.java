/*
 * Puts a ContentProvider behind a small facade whose public methods mirror the provider
 * operations, each forwarding to a private counterpart. Only call reaches a ProviderHelper built
 * from the given provider. The other five operations return a fixed 0 or null without consulting
 * it.
 */
package com.miui.touchassistant.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class ContentProviderWrapper {
    /**
     * Created once in the constructor and used for every call; the wrapper holds no other state.
     */
    private final ProviderHelper providerHelper;

    public ContentProviderWrapper(ContentProvider contentProvider) {
        providerHelper = new ProviderHelper(contentProvider);
    }

    private Bundle callProvider(String method, String request, Bundle args) {
        return providerHelper.call(method, request, args);
    }

    private int deleteRows(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    private Uri insertRow(Uri uri, ContentValues contentValues) {
        return null;
    }

    private Cursor queryRows(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    private String queryType(Uri uri) {
        return null;
    }

    private int updateRows(Uri uri, ContentValues contentValues, String selection,
            String[] selectionArgs) {
        return 0;
    }

    /**
     * Passes method, request and args through unchanged and returns whatever Bundle the helper
     * produces.
     */
    public Bundle call(String method, String request, Bundle args) {
        return callProvider(method, request, args);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return deleteRows(uri, selection, selectionArgs);
    }

    public String getType(Uri uri) {
        return queryType(uri);
    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        return insertRow(uri, contentValues);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return queryRows(uri, projection, selection, selectionArgs, sortOrder);
    }

    public int update(Uri uri, ContentValues contentValues, String selection,
            String[] selectionArgs) {
        return updateRows(uri, contentValues, selection, selectionArgs);
    }

}
