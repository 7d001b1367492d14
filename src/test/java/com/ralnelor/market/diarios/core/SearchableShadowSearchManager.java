/*
 * Replaces getSearchableInfo for tests that name this class in @Config shadows. It reads the
 * activity's meta-data from the package manager and builds the SearchableInfo by calling
 * SearchableInfo's non-public static getActivityMetaData through reflection.
 */
package com.ralnelor.market.diarios.core;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Robolectric's getSearchableInfo is always null: this one reads the activity's searchable meta-data. */
@Implements(SearchManager.class)
public class SearchableShadowSearchManager extends ShadowSearchManager {
	@Implementation
	@Override
	protected SearchableInfo getSearchableInfo(ComponentName componentName) {
		Context context = RuntimeEnvironment.getApplication();
		try {
			ActivityInfo info = context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
			return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
					ClassParameter.from(Context.class, context), ClassParameter.from(ActivityInfo.class, info),
					ClassParameter.from(int.class, 0));
		} catch (PackageManager.NameNotFoundException e) {
			// A component the package manager doesn't know gives no searchable info.
			return null;
		}
	}
}
