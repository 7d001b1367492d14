/*
 * Search screen that holds a ranking fragment (SearchTabs) and a search results fragment in
 * whichever of two containers the current layout provides. Both fragments are created fresh in
 * onResumeFragments and removed again in onSaveInstanceState, so their state is never restored by
 * the framework. A one-time "what's new" dialog appears while the help flag is set. On Honeycomb
 * and later the search action is a SearchView tied to the system search configuration; on earlier
 * releases the menu item starts the search dialog.
 */
package com.ralnelor.market.diarios.core.activities;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.crashlytics.android.Crashlytics;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.fragments.SearchResultsFragment;
import com.ralnelor.market.diarios.core.fragments.SearchTabs;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.MessageBox;

public class SearchListSwipe extends ActionBarActivity {

	private static final String TOP_RANKING_FRAGMENT = "top_ranking_fragment";
	private static final String SEARCH_FRAGMENT = "search_fragment";
	private SearchResultsFragment searchFragment;
	private SearchTabs topRanking;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_list_swipe);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		CompatUtils.setActionBarHomeButtonEnabled(this, true);
		getSupportActionBar().setTitle(R.string.search_news);

		// Pressing the dialog button clears the flag, so the dialog is not shown again. A failure
		// to show it is logged to Crashlytics rather than crashing the screen.
		if (SPHelper.showHelp()) {
			try {
				dialog = MessageBox.show(this, R.string.novedades,
						R.string.novedades_detail,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								SPHelper.setShowHelp(false);

								dialog.dismiss();
							}
						}, true);
			} catch (Exception e) {
				Crashlytics.logException(new RuntimeException(
						"Error al querer visualizar el dialog searListSwipe", e));
			}
		}
	}

	/**
	 * Large tablets get no search menu item; on other devices the search action is added to the
	 * action bar.
	 */
	private boolean showSearchButtonBar() {
		return !getResources().getBoolean(R.bool.isLargeTablet);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		FragmentManager fm = getSupportFragmentManager();
		// New fragments replace those in the containers on every resume. onSaveInstanceState
		// removes them, so a recreated activity does not restore them.
		FragmentTransaction ft = fm.beginTransaction();
		// Add top filter
		ViewGroup rightTarget = (ViewGroup) findViewById(R.id.fragment_container_right);
		// Each container is optional; only containers present in the current layout receive a
		// fragment, so one or both may be absent.
		if (rightTarget != null) {
			topRanking = SearchTabs.newInstance(null);
			ft.replace(R.id.fragment_container_right, topRanking, TOP_RANKING_FRAGMENT);
		}

		// Search results
		ViewGroup leftTarget = (ViewGroup) findViewById(R.id.fragment_container_left);
		if (leftTarget != null) {
			searchFragment = SearchResultsFragment.newInstance(null);
			ft.replace(R.id.fragment_container_left, searchFragment, SEARCH_FRAGMENT);
		}
		ft.commit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Removal happens before super saves state, so the saved fragment state does not include
		// these fragments.
		if (topRanking != null) {
			ft.remove(topRanking);
		}

		if (searchFragment != null) {
			ft.remove(searchFragment);
		}

		ft.commit();
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.menu_search
				&& !CompatUtils.hasHoneycomb()) {
			startSearch(null, false, Bundle.EMPTY, false);
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (showSearchButtonBar()) {
			getMenuInflater().inflate(R.menu.search, menu);

			MenuItem item = menu.findItem(R.id.menu_search);
			if (item != null && CompatUtils.hasHoneycomb()) {
				final SearchView searchView = (SearchView) item.getActionView();
				if (searchView != null) {
					SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
					searchView.setSearchableInfo(searchManager
							.getSearchableInfo(getComponentName()));
					searchView.setQueryRefinementEnabled(true);
				}
			}
		}
		// Always returns true so the menu is shown even when no search item was inflated.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dismissing here keeps the dialog from outliving the paused activity; it is shown again
		// on a later onCreate while the help flag is still set.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
