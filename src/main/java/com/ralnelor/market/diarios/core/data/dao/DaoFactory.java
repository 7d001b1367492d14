package com.ralnelor.market.diarios.core.data.dao;

import android.content.Context;

import java.sql.SQLException;

/**
 * Hands out the DAOs over the app's database. init must run first (DiariosApplication does it).
 */
public class DaoFactory {
	private static DaoFactory instance;

	private final DatabaseHelper helper;
	private SitesDao sitesDao;

	private DaoFactory(Context context) {
		helper = new DatabaseHelper(context.getApplicationContext());
	}

	public static void init(Context context) {
		instance = new DaoFactory(context);
	}

	public static DaoFactory getInstance() {
		return instance;
	}

	public synchronized SitesDao getSitesDao() throws SQLException {
		if (sitesDao == null)
			sitesDao = new SitesDao(helper.getSitesDao());
		return sitesDao;
	}
}
