package com.example.servicejar.common.dao.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

// THIS CODE IS WRITTEN IN THE FORM OF GREENDAO'S GENERATED CODE: the session of the library's database.

public class DaoSession extends AbstractDaoSession {

	private final PushAdDao pushAdDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		// The config is cloned so this session's identity scope stays apart from the master's map
		// and from other sessions.
		DaoConfig pushAdDaoConfig = daoConfigMap.get(PushAdDao.class).clone();
		pushAdDaoConfig.initIdentityScope(type);
		pushAdDao = new PushAdDao(pushAdDaoConfig, this);
		// Registering the DAO lets the session's generic methods find it for PushAd.
		registerDao(PushAd.class, pushAdDao);
	}

	public PushAdDao getPushAdDao() {
		return pushAdDao;
	}
}
