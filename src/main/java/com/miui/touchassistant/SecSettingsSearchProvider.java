/*
 * Serves a fixed list of eight searchable settings entries through a content provider. Each entry
 * pairs a title from a string resource with an intent action, this app's package name and the
 * MainActivity class. query ignores its uri, projection, selection and sort arguments: each call
 * rebuilds the list with getSearchEntries and copies every entry into one row of a MatrixCursor
 * whose columns come from SearchContract.COLUMNS. The insert, update and delete methods change
 * nothing, and getType returns null.
 */
package com.miui.touchassistant;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.miui.touchassistant.util.SearchContract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SecSettingsSearchProvider extends ContentProvider {

	/**
	 * One search result row; its four fields map one-to-one onto the named cursor columns written
	 * in query.
	 */
	private static class RawData {

		String intentAction;

		String intentTargetClass;

		String intentTargetPackage;
		String title;

		public RawData(String title, String intentAction,
				String intentTargetPackage, String intentTargetClass) {
			this.title = title;
			this.intentAction = intentAction;
			this.intentTargetPackage = intentTargetPackage;
			this.intentTargetClass = intentTargetClass;
		}
	}

	/**
	 * Builds a new raw list on every call, so nothing is shared between queries. getContext() must
	 * already be attached to the provider. Most entries use the SETTINGS action, but the shortcuts
	 * entry uses ENTRIES and the hide-in-apps entry uses AUTOHIDE.
	 */
	public List getSearchEntries() {
		List data = new ArrayList();
		RawData revertSettingsData;
		RawData shortcutsData;
		RawData autoHideData;
		RawData hideInAppsData;
		RawData hideAfterSecondsData;
		RawData allAppsData;
		RawData privacyData;
		RawData settingsTitleData;

		revertSettingsData = new RawData(this.getContext().getString(R.string.g),
				"miui.intent.action.TOUCH_ASSISTANT_SETTINGS",
				this.getContext().getPackageName(),
				"com.miui.touchassistant.MainActivity");
		shortcutsData = new RawData(this.getContext().getString(R.string.e),
				"miui.intent.action.TOUCH_ASSISTANT_ENTRIES",
				this.getContext().getPackageName(),
				"com.miui.touchassistant.MainActivity");
		autoHideData = new RawData(this.getContext().getString(R.string.l),
				"miui.intent.action.TOUCH_ASSISTANT_SETTINGS",
				this.getContext().getPackageName(),
				"com.miui.touchassistant.MainActivity");
		hideInAppsData = new RawData(this.getContext().getString(R.string.i),
				"miui.intent.action.TOUCH_ASSISTANT_AUTOHIDE",
				this.getContext().getPackageName(),
				"com.miui.touchassistant.MainActivity");
		// The number 3 is passed as a format argument, so it is filled into the placeholder of
		// string resource X.
		hideAfterSecondsData = new RawData(this.getContext()
				.getString(R.string.X, 3),
				"miui.intent.action.TOUCH_ASSISTANT_SETTINGS",
				this.getContext().getPackageName(),
				"com.miui.touchassistant.MainActivity");
		allAppsData = new RawData(this.getContext().getString(R.string.j),
		         "miui.intent.action.TOUCH_ASSISTANT_SETTINGS",
		         this.getContext().getPackageName(),
		         "com.miui.touchassistant.MainActivity");
		privacyData = new RawData(this.getContext().getString(R.string.I),
		              "miui.intent.action.TOUCH_ASSISTANT_SETTINGS",
		              this.getContext().getPackageName(),
		              "com.miui.touchassistant.MainActivity");
		settingsTitleData = new RawData(this.getContext().getString(R.string.f),
		              "miui.intent.action.TOUCH_ASSISTANT_SETTINGS",
		              this.getContext().getPackageName(),
		              "com.miui.touchassistant.MainActivity");
		// The order of these adds is the order of the rows returned by query.
		data.add(revertSettingsData);
		data.add(shortcutsData);
		data.add(autoHideData);
		data.add(hideInAppsData);
		data.add(hideAfterSecondsData);
		data.add(allAppsData);
		data.add(privacyData);
		data.add(settingsTitleData);
		return data;
	}

	@Override
	public int delete(Uri uri, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri,  ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// Values are placed by column name, so the four names below must appear in
		// SearchContract.COLUMNS for them to show up in a row.
		MatrixCursor cursor = new MatrixCursor(SearchContract.COLUMNS);
		// Each query rebuilds the eight entries, so changes to the resource strings take effect on
		// the next query.
		Iterator iterator = getSearchEntries().iterator();
		while (iterator.hasNext()) {
			RawData rawData = (RawData) iterator.next();
			MatrixCursor.RowBuilder row = cursor.newRow();
			row.add("title", rawData.title)
					.add("intentAction", rawData.intentAction)
					.add("intentTargetPackage", rawData.intentTargetPackage)
					.add("intentTargetClass", rawData.intentTargetClass);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri,  ContentValues values,
			String selection, String[] selectionArgs) {
		return 0;
	}
}
