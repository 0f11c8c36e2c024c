package com.example.servicejar.common.dao.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

// THIS CODE IS WRITTEN IN THE FORM OF GREENDAO'S GENERATED CODE: master of the library's database.

public class DaoMaster extends AbstractDaoMaster {
	public static final int SCHEMA_VERSION = 1;

	/** Creates the tables the first time the database is opened. */
	public static class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name) {
			// With no cursor factory, the version is SCHEMA_VERSION, and raising it makes the
			// helper call onUpgrade.
			super(context, name, null, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The flag is false because the table cannot exist yet when the database is first
			// created.
			PushAdDao.createTable(db, false);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(PushAdDao.class);
	}

	/**
	 * In Session scope, entities loaded within one session are shared by key.
	 */
	public DaoSession newSession() {
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}
