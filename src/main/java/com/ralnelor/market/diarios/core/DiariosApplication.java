package com.ralnelor.market.diarios.core;

import android.app.Application;

import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.services.SPHelper;

/**
 * Sets up what the static helpers need: SPHelper's preferences and DaoFactory's database.
 */
public class DiariosApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		SPHelper.init(this);
		DaoFactory.init(this);
	}
}
