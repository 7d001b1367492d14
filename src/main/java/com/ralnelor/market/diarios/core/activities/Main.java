/*
 * Main drawer screen that switches between the favourites list and a browser fragment for one
 * site. setSliderItems builds the drawer: fixed entries for adding sites, favourites and settings,
 * then one entry per favourite site from the database. Site clicks from the drawer or from
 * FavoritesFragment both open BrowserViewFragment and highlight the matching drawer row. A
 * BillingManager reports the account type to turn banner ads on or off. The options menu is kept
 * so favourites callbacks can show or hide the sort action.
 */
package com.ralnelor.market.diarios.core.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ralnelor.market.diarios.controls.sectionlist.NavDrawerItem;
import com.ralnelor.market.diarios.controls.sectionlist.NavMenuItem;
import com.ralnelor.market.diarios.controls.sectionlist.NavMenuSection;
import com.ralnelor.market.diarios.controls.sectionlist.NavSiteMenuItem;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.billing.utils.BillingManager;
import com.ralnelor.market.diarios.core.billing.utils.IabResult;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.dialogs.HelpOverlay;
import com.ralnelor.market.diarios.core.dialogs.SortFavoritesDialog;
import com.ralnelor.market.diarios.core.fragments.BrowserViewFragment;
import com.ralnelor.market.diarios.core.fragments.DrawerActivity;
import com.ralnelor.market.diarios.core.fragments.FavoritesFragment;
import com.ralnelor.market.diarios.core.fragments.SearchTabs;
import com.ralnelor.market.diarios.core.gcm.GcmRegister;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.BannerHelper;
import com.ralnelor.market.diarios.core.utils.MessageBox;
import com.ralnelor.market.diarios.core.utils.ReflectionUtils;
import com.ralnelor.market.diarios.core.utils.ShareUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Main extends DrawerActivity implements BillingManager.BillingListener,
		FavoritesFragment.OnFavoritesListener {
	private static final String BROWSER_TAG = "_browser_tag";

	private static final String FAVORITE_TAG = "_favorite_tag";

	private BillingManager billing;

	/**
	 * Shared by every site entry in the drawer; each entry's tag holds its Sites object.
	 */
	private NavDrawerItem.DrawerItemClickListener onSiteItemClickListener = new NavDrawerItem.DrawerItemClickListener() {
		@Override
		public void onItemClick(NavMenuItem mNavMenuItem, int position) {
			selectItem(position);
			Sites site = (Sites) mNavMenuItem.getTag();
			setBrowserFragment(site);
		}
	};

	private Menu optionsMenu;
	private BrowserListener browser;
	private FavoritesFragment favoriteFragment;

	/**
	 * depth 0 returns the method name found three frames further into the current thread's stack
	 * trace.
	 */
	public static String getMethodName(final int depth) {
		final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		return ste[depth + 3].getMethodName();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Reset on every attach, so back navigation only goes through the most recently attached
		// fragment, and only when it implements BrowserListener.
		browser = null;
		if (fragment instanceof BrowserListener) {
			browser = (BrowserListener) fragment;
		}
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		billing = new BillingManager(this);
		billing.setBillingListener(this);

		// A user id of 0 means no id has been stored yet, which triggers push registration.
		if (SPHelper.getUserId() == 0) {
			new GcmRegister().register(this);
		}

		// When launched with a site, the browser opens directly and the drawer highlights that
		// site; otherwise the favourites list is shown.
		Sites site = getIntent().getParcelableExtra("id_site");
		if (site != null) {
			setBrowserFragment(site);
			searchAndSelectFavorite(site);

		} else {
			setFavoriteFragment();
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses are handled in order: close the drawer, then go back in the browser
		// history, then ask before finishing.
		if (isDrawerOpen()) {
			closeDrawer();
		} else {
			if (browser != null && browser.canGoBack()) {
				browser.goBack();
			} else {
				MessageBox.showYesNo(this, R.string.app_name,
						R.string.app_exit_msg,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
			}
		}
	}

	public interface BrowserListener {
		void goBack();

		boolean canGoBack();
	}

	@Override
	public void onResume() {
		super.onResume();
		BannerHelper.getInstance(this).resume();
		BannerHelper.getInstance(this).show();

		new HelpOverlay().showOnActionBarItem(this, 0,
				getString(R.string.menu_help), Main.class.getSimpleName());
	}

	@Override
	protected void onPause() {
		BannerHelper.getInstance(this).pause();
		super.onPause();
	}

	@Override
	public void setSliderItems(List<NavDrawerItem> drawerItems) {
		try {
			// Each entry's id is drawerItems.size() at the time it is added, so the id equals its
			// position. From an empty list: add sites 0, my newspapers 1, settings 2, section
			// header 3, first favourite site 4.
			drawerItems
					.add(new NavMenuItem(drawerItems.size(),
							getString(R.string.add_sites),
							R.drawable.ic_action_add, SearchTabs.class,
							new NavDrawerItem.DrawerItemClickListener() {
								@Override
								public void onItemClick(
										NavMenuItem mNavMenuItem, int position) {
									selectItemWithoutCheck(position);
									startActivity(new Intent(Main.this,
											SearchListSwipe.class));
								}
							}));

			drawerItems
					.add(new NavMenuItem(drawerItems.size(),
							getString(R.string.my_newspapers),
							R.drawable.ic_action_bookmark,
							FavoritesFragment.class,
							new NavDrawerItem.DrawerItemClickListener() {
								@Override
								public void onItemClick(
										NavMenuItem mNavMenuItem, int position) {
									selectItem(position);
									setFavoriteFragment();
								}
							}));

			drawerItems
					.add(new NavMenuItem(
							drawerItems.size(),
							getString(R.string.grid_menu_settings),
							R.drawable.ic_action_settings,
							Preferences.class,
							new NavDrawerItem.DrawerItemClickListener() {
								@Override
								public void onItemClick(NavMenuItem item,
										int position) {
									selectItemWithoutCheck(position);
									setPreferences(position);
								}
							}));

			List<Sites> sites = DaoFactory.getInstance().getSitesDao()
					.getFavourites(SPHelper.getSortPreference());

			// The section header is added only when at least one favourite exists.
			if (sites.size() > 0) {
				drawerItems.add(new NavMenuSection(drawerItems.size(),
						getString(R.string.my_sites)));

				for (Sites site : sites) {
					drawerItems.add(new NavSiteMenuItem(drawerItems.size(),
							site.getShortText(), site.getIconText(), site
									.getIconColor(), site,
							onSiteItemClickListener));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// Wrapped as unchecked because the overridden method cannot declare SQLException.
			throw new RuntimeException(e);
		}
	}

	private void setFavoriteFragment() {
		// Index 1 is the my-newspapers entry when setSliderItems starts from an empty list.
		selectItem(1); // se tiene que seleccionar el evento.
		favoriteFragment = (FavoritesFragment) ReflectionUtils
				.newFragmentClass(this, FavoritesFragment.class);
		favoriteFragment.setOnFavoritesListener(this);

		setFragment(favoriteFragment, FAVORITE_TAG);
	}

	private void setBrowserFragment(Sites site) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("id_site", site);

		Fragment fragment = BrowserViewFragment.newInstance(bundle);
		setFragment(fragment, BROWSER_TAG);
	}

	private void setPreferences(int position) {
		gotoSettings();
	}

	@Override
	public void onEmptyFavorites() {
		// optionsMenu is only set in onPrepareOptionsMenu, so before the menu is prepared these
		// callbacks do nothing.
		if (optionsMenu != null) {
			MenuItem item = optionsMenu.findItem(R.id.sort);
			if (item != null) {
				item.setVisible(false);
			}
		}
	}

	@Override
	public void onPresentFavorites(int count) {
		if (optionsMenu != null) {
			MenuItem item = optionsMenu.findItem(R.id.sort);
			if (item != null) {
				item.setVisible(true);
			}
		}
	}

	@Override
	public void onBasicAccount() {
		BannerHelper.getInstance(this).show();
	}

	@Override
	public void onPremiumAccount() {
		// Persists the choice so showAds also hides the remove-ads menu item and the banners on
		// other screens.
		SPHelper.setShowAds(false);
		BannerHelper.getInstance(this).hide();
	}

	@Override
	public void onFailure(IabResult failure) {
		MessageBox.shortTimeShow(this, getString(R.string.billing_unavailable));
		BannerHelper.getInstance(this).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing gets the result first; unhandled results go to the default handling.
		boolean isHandled = billing.handleActivityResult(requestCode,
				resultCode, data);
		if (!isHandled) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSelectedFavorite(Sites site) {
		searchAndSelectFavorite(site);
		setBrowserFragment(site);
	}

	/**
	 * Drawer entries are matched by short text, ignoring case, and the first match is selected.
	 * Entries that are not NavMenuItem or have no tag are skipped; if nothing matches, the
	 * selection is left unchanged.
	 */
	private void searchAndSelectFavorite(Sites site) {
		int itemsCount = this.mDrawerList.getAdapter().getCount();

		for (int i = 0; i < itemsCount; i++) {
			NavDrawerItem drawerItem = (NavDrawerItem) this.mDrawerList
					.getAdapter().getItem(i);
			if (drawerItem instanceof NavMenuItem) {
				NavMenuItem navItem = (NavMenuItem) drawerItem;
				if (navItem.getTag() != null) {
					Sites s = (Sites) navItem.getTag();
					if (s.getShortText().equalsIgnoreCase(site.getShortText())) {
						selectItem(i);
						return;
					}
				}
			}
		}
	}

	private void gotoSettings() {
		// Releases before Ice Cream Sandwich use PreferencesActivity; newer ones use Preferences.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			startActivity(new Intent(this, PreferencesActivity.class));
		} else {
			startActivity(new Intent(this, Preferences.class));
		}

		SPHelper.setComeFromSettings(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		this.optionsMenu = menu;

		MenuItem item = menu.findItem(R.id.remove_ads);
		if (item != null) {
			item.setVisible(SPHelper.showAds());
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Passes the option index chosen in the sort dialog to the favourites fragment, if one has
	 * been created.
	 */
	final class SortListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (favoriteFragment != null) {
				favoriteFragment.sortFavorites(which);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		if (item.getItemId() == R.id.remove_ads) {
			billing.onUpgradeToPremiumApp();
		} else if (item.getItemId() == R.id.about) {
			shareLink(String.format(getString(R.string.browser_about_subject),
					getString(R.string.app_name)),
					String.format(
							"https://play.google.com/store/apps/details?id=%s",
							getApplicationContext().getPackageName()));
		} else if (item.getItemId() == R.id.rate_app) {
			rateApp();
		} else if (item.getItemId() == R.id.help) {
			showHelp();
		} else if (item.getItemId() == R.id.contact) {
			ShareUtils.gotoContactMail(this);
		} else if (item.getItemId() == R.id.sort) {
			new SortFavoritesDialog().show(this, new SortListener());
		} else if (item.getItemId() == R.id.about_neonews) {
			startActivity(new Intent(this, About.class));
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onDestroy() {
		BannerHelper.getInstance(this).destroy();

		super.onDestroy();
		if (billing != null) {
			try {
				// An IllegalArgumentException from dispose is printed and ignored, so destruction
				// still completes.
				billing.dispose();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		this.billing = null;
	}

	private void shareLink(String title, String text) {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				share, 0);
		// Each share target whose package name contains the app family's prefix is dropped. The
		// first remaining intent becomes the chooser's main target and the rest are added as
		// initial intents. For example, three apps with one excluded leaves one main target and
		// one extra.
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				String packageName = info.activityInfo.packageName;
				if (!packageName.contains("com.ralnelor.market")) {
					Intent targetedShareIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					targetedShareIntent.setType("text/plain");
					targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
					targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
					targetedShareIntent.setPackage(packageName);
					targetedShareIntents.add(targetedShareIntent);
				}
			}
			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), "Select app to share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[] {}));
			chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(chooserIntent);
		}
	}

	private void rateApp() {
		Intent i;
		try {
			i = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id="
							+ this.getApplicationContext().getPackageName()));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(i);
		} catch (ActivityNotFoundException anfe) {
			// no market app installed, open the store page in a browser
			i = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ this.getApplicationContext().getPackageName()));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(i);
		}
	}

	/**
	 * Opens the help page URL from resources in whatever app handles ACTION_VIEW.
	 */
	private void showHelp() {
		Intent i = new Intent(Intent.ACTION_VIEW,
				Uri.parse(getString(R.string.help_url)));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(i);
	}
}
