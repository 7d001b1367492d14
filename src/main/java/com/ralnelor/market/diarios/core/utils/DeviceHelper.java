package com.ralnelor.market.diarios.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DeviceHelper {
	/**
	 * True on a debuggable build, where the update check runs on every start.
	 */
	public static boolean isTestDevice(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
