package com.ralnelor.market.diarios.core.billing.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;

import com.android.vending.billing.BillingStore;

/**
 * The premium (no ads) account, bought once in the store. Right after creation it asks the store
 * whether the premium item is owned: owned means premium, not owned basic, no answer a failure.
 */
public class BillingManager {
	public static final String SKU_PREMIUM = "remove_ads";
	static final int RC_REQUEST = 10001;

	public interface BillingListener {
		void onBasicAccount();

		void onPremiumAccount();

		void onFailure(IabResult result);
	}

	private final Activity activity;
	private final Handler handler = new Handler();
	private BillingListener listener;

	public BillingManager(Activity activity) {
		this.activity = activity;
		// Asked on the next turn of the looper, once the caller has set its listener.
		handler.post(new Runnable() {
			@Override
			public void run() {
				queryAccount(false);
			}
		});
	}

	public void setBillingListener(BillingListener listener) {
		this.listener = listener;
	}

	/** After a purchase, a premium item still not owned is a failure, not a basic account. */
	private void queryAccount(boolean afterPurchase) {
		if (listener == null)
			return;
		try {
			if (BillingStore.getOwnedItems(activity).contains(SKU_PREMIUM))
				listener.onPremiumAccount();
			else if (afterPurchase)
				listener.onFailure(new IabResult(IabResult.ITEM_NOT_OWNED, "purchase not paid"));
			else
				listener.onBasicAccount();
		} catch (IllegalStateException e) {
			listener.onFailure(new IabResult(IabResult.BILLING_UNAVAILABLE, e.getMessage()));
		}
	}

	/** Starts the purchase of the premium item; its result comes back to handleActivityResult. */
	public void onUpgradeToPremiumApp() {
		if (!BillingStore.isBillingSupported(activity)) {
			listener.onFailure(new IabResult(IabResult.BILLING_UNAVAILABLE, "billing not supported"));
			return;
		}
		try {
			activity.startActivityForResult(BillingStore.getBuyIntent(activity, SKU_PREMIUM), RC_REQUEST);
		} catch (ActivityNotFoundException e) {
			listener.onFailure(new IabResult(IabResult.BILLING_UNAVAILABLE, e.getMessage()));
		}
	}

	/**
	 * True when the result belongs to the purchase started here. The purchase counts only when
	 * the store then owns the premium item; anything else is a failure.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_REQUEST)
			return false;
		if (resultCode != Activity.RESULT_OK) {
			if (listener != null)
				listener.onFailure(new IabResult(IabResult.USER_CANCELED, "purchase cancelled"));
		} else {
			queryAccount(true);
		}
		return true;
	}

	public void dispose() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
