/*
 * Robolectric tests of the premium purchase that removes ads, run against BillingStore. A test may
 * set the store's owned and available state, and resetStore puts both back afterwards. The tests
 * check the banner's visibility, the remove_ads menu item, SPHelper.showAds, and the toast shown
 * when billing fails. They also drive BannerHelper directly for the banner and the full-screen ad.
 */
package com.ralnelor.market.diarios.core;

import static com.ralnelor.market.diarios.core.AppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.BillingStore;
import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.billing.utils.BillingManager;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.BannerHelper;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	@After
	public void resetStore() {
		// Restores a store with nothing owned and billing answering, so no test inherits another
		// test's purchase.
		BillingStore.setOwned(BillingManager.SKU_PREMIUM, false);
		BillingStore.setAvailable(true);
	}

	private static int banner(Activity activity) {
		return activity.findViewById(R.id.ad_view).getVisibility();
	}

	private static boolean removeAdsVisible(Main main) {
		// Invalidating rebuilds the toolbar menu, and the wait covers that rebuild happening later
		// on the main looper.
		main.supportInvalidateOptionsMenu();
		waitFor(() -> menu(main).findItem(R.id.remove_ads) != null);
		return menu(main).findItem(R.id.remove_ads).isVisible();
	}

	@Test
	public void basicAccountShowsTheBannerAndTheRemoveAdsItem() {
		Main main = main(null);
		assertEquals(View.VISIBLE, banner(main));
		assertTrue(removeAdsVisible(main));
	}

	@Test
	public void ownedPremiumItemHidesBannerAndRemoveAdsForGood() {
		// The item is owned before Main starts, so Main's setup finds the purchase.
		BillingStore.setOwned(BillingManager.SKU_PREMIUM, true);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		idle();
		// Finding the purchase turns ads off in the stored preference, so later activities also
		// start without them.
		assertFalse(SPHelper.showAds());
		assertFalse(removeAdsVisible(controller.get()));
		// Pausing and resuming checks that the banner stays gone across the lifecycle.
		controller.pause().resume();
		assertEquals(View.GONE, banner(controller.get()));
	}

	@Test
	public void storeThatCannotAnswerMeansFailureWithTheBannerShown() {
		BillingStore.setAvailable(false);
		Main main = main(null);
		// A store that cannot answer shows up as the billing_unavailable toast, and ads stay on.
		assertEquals(main.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, banner(main));
	}

	@Test
	public void unpaidPurchaseFailsAndAPaidOneMakesThePremiumAccount() {
		Main main = main(null);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.remove_ads));
		Intent purchase = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BillingStore.ACTION_PURCHASE, purchase.getAction());
		// Both a cancelled result and an OK result without the item owned end as failures with the
		// toast.
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			// The reset makes each round's assertion see only the toast from that round.
			ShadowToast.reset();
			shadowOf(main).receiveResult(purchase, result, new Intent());
			assertEquals(main.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.VISIBLE, banner(main));
		assertTrue(removeAdsVisible(main));

		BillingStore.setOwned(BillingManager.SKU_PREMIUM, true);
		// Once the store owns the item, the same OK result switches the user to the premium
		// account.
		shadowOf(main).receiveResult(purchase, Activity.RESULT_OK, new Intent());
		assertEquals(View.GONE, banner(main));
		assertFalse(removeAdsVisible(main));
	}

	@Test
	public void anotherRequestCodeIsNotTheBillingManagers() {
		// Request code 1 is not the manager's own, so handleActivityResult leaves the result alone
		// and returns false.
		assertFalse(new BillingManager(Robolectric.buildActivity(Main.class).get()).handleActivityResult(1, Activity.RESULT_OK, null));
	}

	@Test
	public void bannerShowsOnlyWhileAdsAreOnAndTheFullAdRunsItsFollowUpWhenClosed() throws Exception {
		Main main = main(site(1));
		// Hiding first means the VISIBLE check proves that show made the banner visible.
		BannerHelper.getInstance(main).hide();
		BannerHelper.getInstance(main).show();
		assertEquals(View.VISIBLE, banner(main));
		boolean[] closed = { false };
		BannerHelper.getInstance(main).showFullBanner(main, () -> closed[0] = true);
		// With ads on, the follow-up waits for the full-screen ad to close, so it has not run yet.
		assertFalse(closed[0]);

		SPHelper.setShowAds(false);
		// With ads off, a new Main keeps the banner gone, and showFullBanner runs the follow-up at
		// once.
		Main premium = main(site(1));
		BannerHelper.getInstance(premium).show();
		assertEquals(View.GONE, banner(premium));
		BannerHelper.getInstance(premium).showFullBanner(premium, () -> closed[0] = true);
		assertTrue(closed[0]);
	}
}
