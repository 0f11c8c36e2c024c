/*
 * Maps PushAd to the PUSH_AD table for greenDAO: Properties fixes each field's column index and
 * name, createTable builds the matching table, bindValues writes an entity into an insert or
 * update statement, and the readEntity methods rebuild one from a cursor row. All of them share
 * the column order 0 to 5, so a new field must take the same index in each.
 */
package com.example.servicejar.common.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

// THIS CODE IS WRITTEN IN THE FORM OF GREENDAO'S GENERATED CODE: DAO for table PUSH_AD.

public class PushAdDao extends AbstractDao<PushAd, Long> {

	public static final String TABLENAME = "PUSH_AD";

	/** Properties of entity PushAd. */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property AdId = new Property(1, String.class, "adId", false, "AD_ID");
		public final static Property Name = new Property(2, String.class, "name", false, "NAME");
		public final static Property PackageName = new Property(3, String.class, "packageName", false, "PACKAGE_NAME");
		public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
		public final static Property IconUrl = new Property(5, String.class, "iconUrl", false, "ICON_URL");
	}

	public PushAdDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// DaoMaster.OpenHelper passes false, so this statement fails if the table already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'PUSH_AD' (" + "'_id' INTEGER PRIMARY KEY ," + "'AD_ID' TEXT,"
				+ "'NAME' TEXT," + "'PACKAGE_NAME' TEXT," + "'DESCRIPTION' TEXT," + "'ICON_URL' TEXT);");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, PushAd entity) {
		// Clearing first leaves a null field unbound, which SQLite stores as NULL, instead of
		// keeping a value from the previous entity.
		stmt.clearBindings();
		Object[] values = { entity.getId(), entity.getAdId(), entity.getName(), entity.getPackageName(),
				entity.getDescription(), entity.getIconUrl() };
		for (int i = 0; i < values.length; i++) {
			// Only the id is a Long and the rest are strings; statement indexes start at 1, so
			// field i binds to i + 1.
			if (values[i] instanceof Long) {
				stmt.bindLong(i + 1, (Long) values[i]);
			} else if (values[i] != null) {
				stmt.bindString(i + 1, (String) values[i]);
			}
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// offset is where the entity's columns start in the cursor row; a NULL key reads back as
		// null.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected PushAd readEntity(Cursor cursor, int offset) {
		PushAd entity = new PushAd();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, PushAd entity, int offset) {
		entity.setId(readKey(cursor, offset));
		entity.setAdId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setPackageName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setIconUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
	}

	@Override
	protected Long updateKeyAfterInsert(PushAd entity, long rowId) {
		// Stores the new row id in the entity so that a later update or delete finds its row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(PushAd entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
