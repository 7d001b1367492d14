/*
 * Stand-in for the app store's in-app billing service (not available here). It takes no payment:
 * an item counts as owned only after a test's own call to setOwned, and a purchase started here
 * never completes (its buy intent reaches no store screen).
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingStore {
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final String EXTRA_SKU = "sku";

	private static final Set<String> owned = new LinkedHashSet<String>();
	private static boolean available = true;

	/** For tests only: marks an item as owned or not. */
	public static synchronized void setOwned(String sku, boolean isOwned) {
		if (isOwned)
			owned.add(sku);
		else
			owned.remove(sku);
	}

	/** For tests only: a store that can't be reached. */
	public static synchronized void setAvailable(boolean isAvailable) {
		available = isAvailable;
	}

	public static synchronized boolean isBillingSupported(Context context) {
		return available;
	}

	public static synchronized List<String> getOwnedItems(Context context) {
		if (!available)
			throw new IllegalStateException("billing service unavailable");
		return new ArrayList<String>(owned);
	}

	public static Intent getBuyIntent(Context context, String sku) {
		return new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku)
				.putExtra(Intent.EXTRA_PACKAGE_NAME, context.getPackageName());
	}
}
