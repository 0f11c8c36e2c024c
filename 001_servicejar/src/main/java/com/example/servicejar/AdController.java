/*
 * Opens the library's database lazily and shares one DaoMaster per application context through a
 * synchronized static getter.
 */
package com.example.servicejar;

import android.content.Context;

import com.example.servicejar.common.dao.greendao.DaoMaster;

public class AdController {
	private static Context daoContext;
	private static DaoMaster daoMaster;

	/** The DaoMaster of the library's database, opened once for the application. */
	public static synchronized DaoMaster getDaoMaster(Context context) {
		Context app = context.getApplicationContext();
		// Comparing with the application context, not the caller's, lets activities and services
		// share one master.
		if (daoMaster == null || daoContext != app) {
			daoMaster = new DaoMaster(new DaoMaster.OpenHelper(app, "servicejar.db").getWritableDatabase());
			daoContext = app;
		}
		return daoMaster;
	}
}
