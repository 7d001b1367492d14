/*
 * Builds a screen with a navigation drawer that the action bar's home button opens and closes. The
 * drawer's rows come from the subclass through setSliderItems. They are built in onCreate and
 * built again in onResume when SPHelper's update-navigation flag is set, after which the flag is
 * cleared. A tap on a NavMenuItem row goes to that item's own listener. Subclasses use selectItem
 * to mark a row and close the drawer, and setFragment to swap the content area. The drawer toggle
 * needs syncState after creation and needs configuration changes passed on to it.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnelor.market.diarios.controls.sectionlist.NavDrawerAdapter;
import com.ralnelor.market.diarios.controls.sectionlist.NavDrawerItem;
import com.ralnelor.market.diarios.controls.sectionlist.NavMenuItem;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen with a navigation drawer opened from the home button. Subclasses fill the drawer in
 * setSliderItems; it is filled again on resume when SPHelper flags the navigation for update.
 */
public abstract class DrawerActivity extends ActionBarActivity {
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	protected ListView mDrawerList;

	/**
	 * The subclass adds rows to the empty list it is given, and the list's order is the drawer's
	 * order.
	 */
	public abstract void setSliderItems(List<NavDrawerItem> drawerItems);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_activity);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Section headers are not NavMenuItem, so the cast and the listener call only
				// happen for menu rows.
				if (item instanceof NavMenuItem)
					((NavMenuItem) item).getListener().onItemClick((NavMenuItem) item, position);
			}
		});
		loadSliderItems();

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open,
				R.string.drawer_close);
		// Registering the toggle as the listener keeps the home indicator in step with opening and
		// closing.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		CompatUtils.setActionBarHomeButtonEnabled(this, true);
	}

	private void loadSliderItems() {
		List<NavDrawerItem> items = new ArrayList<NavDrawerItem>();
		setSliderItems(items);
		// A new adapter replaces the previous one, so the list shows the newly built rows.
		mDrawerList.setAdapter(new NavDrawerAdapter(this, items));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the state is restored, so the home indicator matches the drawer's restored
		// open or closed state.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared only after the reload. FavoritesFragment sets it when the sort order
		// changes.
		if (SPHelper.isUpdateNavigation()) {
			loadSliderItems();
			SPHelper.setUpdateNavigation(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles taps on the home button; every other menu item goes to the default
		// handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	/** Marks the row as the current one and closes the drawer. */
	protected void selectItem(int position) {
		mDrawerList.setItemChecked(position, true);
		closeDrawer();
	}

	/** Closes the drawer and leaves the marked row as it is. */
	protected void selectItemWithoutCheck(int position) {
		closeDrawer();
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(mDrawerList);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/** Shows the fragment in the content area in place of the current one. */
	protected void setFragment(Fragment fragment, String tag) {
		// replace removes whatever fragment is in content_frame, and the tag lets the new one be
		// found later. commit schedules the change rather than applying it right away.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
	}
}
