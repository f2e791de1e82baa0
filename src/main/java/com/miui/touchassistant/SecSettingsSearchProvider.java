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

/**
 * Search provider that exposes this app's settings pages. Every query returns the same fixed rows,
 * whatever uri, projection, selection or sort order is passed.
 */
public class SecSettingsSearchProvider extends ContentProvider {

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
	 * Builds eight entries in a fixed order. All open MainActivity in this package and differ only
	 * in title and action. Titles are read from resources on each call.
	 */
	public List getSearchEntries() {
		List data = new ArrayList();
		RawData revertSettingsData;
		RawData floatWindowData;
		RawData autoHideData;
		RawData screenDirectionData;
		RawData forceCallData;
		RawData allapps;
		RawData protectdata;
		RawData titledata;

		revertSettingsData = new RawData(this.getContext().getString(R.string.g),
				"miui.intent.action.TOUCH_ASSISTANT_SETTINGS",
				this.getContext().getPackageName(),
				"com.miui.touchassistant.MainActivity");
		floatWindowData = new RawData(this.getContext().getString(R.string.e),
				"miui.intent.action.TOUCH_ASSISTANT_ENTRIES",
				this.getContext().getPackageName(),
				"com.miui.touchassistant.MainActivity");
		autoHideData = new RawData(this.getContext().getString(R.string.l),
				"miui.intent.action.TOUCH_ASSISTANT_SETTINGS",
				this.getContext().getPackageName(),
				"com.miui.touchassistant.MainActivity");
		screenDirectionData = new RawData(this.getContext().getString(R.string.i),
				"miui.intent.action.TOUCH_ASSISTANT_AUTOHIDE",
				this.getContext().getPackageName(),
				"com.miui.touchassistant.MainActivity");
		// This title string is formatted with the argument 3.
		forceCallData = new RawData(this.getContext()
				.getString(R.string.X, 3),
				"miui.intent.action.TOUCH_ASSISTANT_SETTINGS",
				this.getContext().getPackageName(),
				"com.miui.touchassistant.MainActivity");
		allapps = new RawData(this.getContext().getString(R.string.j),
		         "miui.intent.action.TOUCH_ASSISTANT_SETTINGS",
		         this.getContext().getPackageName(),
		         "com.miui.touchassistant.MainActivity");
		protectdata = new RawData(this.getContext().getString(R.string.I),
		              "miui.intent.action.TOUCH_ASSISTANT_SETTINGS",
		              this.getContext().getPackageName(),
		              "com.miui.touchassistant.MainActivity");
		titledata = new RawData(this.getContext().getString(R.string.f),
		              "miui.intent.action.TOUCH_ASSISTANT_SETTINGS",
		              this.getContext().getPackageName(),
		              "com.miui.touchassistant.MainActivity");
		data.add(revertSettingsData);
		data.add(floatWindowData);
		data.add(autoHideData);
		data.add(screenDirectionData);
		data.add(forceCallData);
		data.add(allapps);
		data.add(protectdata);
		data.add(titledata);
		return data;
	}

	@Override
	public int delete(Uri uri, String selection,
			String[] selectionArgs) {
		// The provider is read-only: delete and update report zero rows, and insert returns null.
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
		// MatrixCursor leaves any column that a row does not set as null.
		MatrixCursor cursor = new MatrixCursor(SearchContract.COLUMNS);
		Iterator iterator = getSearchEntries().iterator();
		while (iterator.hasNext()) {
			RawData rawdata = (RawData) iterator.next();
			MatrixCursor.RowBuilder row = cursor.newRow();
			// These names must match entries in SearchContract.COLUMNS, because RowBuilder ignores
			// a name that is not a column.
			row.add("title", rawdata.title)
					.add("intentAction", rawdata.intentAction)
					.add("intentTargetPackage", rawdata.intentTargetPackage)
					.add("intentTargetClass", rawdata.intentTargetClass);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri,  ContentValues values,
			String selection, String[] selectionArgs) {
		return 0;
	}
}
