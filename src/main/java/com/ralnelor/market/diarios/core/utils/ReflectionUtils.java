package com.ralnelor.market.diarios.core.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class ReflectionUtils {
	/**
	 * A new instance of the given fragment class, through its public no-argument constructor.
	 */
	public static Fragment newFragmentClass(Activity activity, Class<? extends Fragment> fragmentClass) {
		return Fragment.instantiate(activity, fragmentClass.getName());
	}
}
