/*
 * Keeps the recommended apps in one SQLite table, app_resource, reached through a single shared
 * helper. Callers pass raw selection, where and order strings straight to SQLiteDatabase. query
 * rebuilds AppResource objects column by column, and insert writes the same eight fields back. The
 * table's own _id gives the default order, so rows come back in the order they were inserted.
 */
package com.bobo.livewallpapersetting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bobo.livewallpapersetting.model.AppResource;

import java.util.ArrayList;
import java.util.List;

/** The stored list of recommended apps (SQLite table app_resource), in the order it was stored. */
public class AppResourceDao extends SQLiteOpenHelper {
	private static final String TABLE = "app_resource";
	/**
	 * The one helper, tied to the application context it was built with.
	 */
	private static AppResourceDao instance;
	private final Context appContext;

	private AppResourceDao(Context context) {
		super(context, "app_resource.db", null, 1);
		appContext = context;
	}

	public static synchronized AppResourceDao getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context gets a new helper, so a helper never outlives its
		// context.
		if (instance == null || instance.appContext != app) {
			instance = new AppResourceDao(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the row key; id is the server's app id and may repeat.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, name TEXT,"
				+ " package_name TEXT, type INTEGER, retype INTEGER, version INTEGER, iconurl TEXT, adpic TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * A null orderBy sorts by _id, which is insertion order. A missing column makes
	 * getColumnIndexOrThrow throw IllegalArgumentException.
	 */
	public List<AppResource> query(String selection, String[] selectionArgs, String groupBy, String orderBy) {
		List<AppResource> apps = new ArrayList<AppResource>();
		Cursor c = getReadableDatabase().query(TABLE, null, selection, selectionArgs, groupBy, null,
				orderBy == null ? "_id" : orderBy);
		try {
			while (c.moveToNext()) {
				AppResource app = new AppResource();
				app.id = c.getInt(c.getColumnIndexOrThrow("id"));
				app.name = c.getString(c.getColumnIndexOrThrow("name"));
				app.package_name = c.getString(c.getColumnIndexOrThrow("package_name"));
				app.type = c.getInt(c.getColumnIndexOrThrow("type"));
				app.retype = c.getInt(c.getColumnIndexOrThrow("retype"));
				app.version = c.getInt(c.getColumnIndexOrThrow("version"));
				app.iconurl = c.getString(c.getColumnIndexOrThrow("iconurl"));
				app.adpic = c.getString(c.getColumnIndexOrThrow("adpic"));
				apps.add(app);
			}
		} finally {
			// The cursor is closed even when reading a row throws.
			c.close();
		}
		return apps;
	}

	/**
	 * A null whereClause deletes every row. Returns the number of rows removed.
	 */
	public int delete(String whereClause, String[] whereArgs) {
		return getWritableDatabase().delete(TABLE, whereClause, whereArgs);
	}

	public long insert(AppResource app) {
		ContentValues v = new ContentValues();
		v.put("id", app.id);
		v.put("name", app.name);
		v.put("package_name", app.package_name);
		v.put("type", app.type);
		v.put("retype", app.retype);
		v.put("version", app.version);
		v.put("iconurl", app.iconurl);
		v.put("adpic", app.adpic);
		// Returns the new row id, or -1 if SQLite could not insert the row.
		return getWritableDatabase().insert(TABLE, null, v);
	}
}
