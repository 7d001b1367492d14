/*
 * Shows the user's favourite sites in the sort order stored in SPHelper. fetchData queries them
 * through DaoFactory and getListAdapter wraps them in a SiteAdapter whose delete button removes a
 * row. The list reloads in a task on every resume and whenever the sort changes. After binding,
 * and after each delete, the listener is told whether any favourites are left and how many.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.adapters.SiteAdapter;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

import java.util.List;

/**
 * The user's favourite sites in the stored sort order, reloaded on every resume. A tap opens a
 * site; the row's delete button removes it from the favourites.
 */
public class FavoritesFragment extends AbstractListFragment<Sites, ListView> {
	public interface OnFavoritesListener {
		void onEmptyFavorites();

		/**
		 * count is the number of rows in the list, always at least 1.
		 */
		void onPresentFavorites(int count);

		void onSelectedFavorite(Sites site);
	}

	private OnFavoritesListener listener;

	public void setOnFavoritesListener(OnFavoritesListener listener) {
		this.listener = listener;
	}

	@Override
	protected View onCreatedContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.list_fragment, container, false);
	}

	@Override
	protected void setControls() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up favourites that were changed on other screens.
		CompatUtils.startCompatibleTask(new LoadTask());
	}

	/** Stores the sort (an index of SortFavoritesDialog's options) and reloads the list. */
	public void sortFavorites(int which) {
		SPHelper.setSortPreference(which);
		// Setting this flag makes DrawerActivity rebuild the drawer rows on its next onResume.
		SPHelper.setUpdateNavigation(true);
		CompatUtils.startCompatibleTask(new LoadTask());
	}

	@Override
	protected List<Sites> fetchData() throws Exception {
		// Any sort value other than SORT_BY_COUNTRY sorts by name.
		return DaoFactory.getInstance().getSitesDao().getFavourites(SPHelper.getSortPreference());
	}

	@Override
	protected ListAdapter getListAdapter(List<Sites> items) {
		final SiteAdapter adapter = new SiteAdapter(getActivity(), items);
		adapter.setOnDeleteItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete view's tag is read as that row's Sites.
				Sites site = (Sites) v.getTag();
				adapter.remove(site);
				updateSite(site);
				// Calling this after the removal means deleting the last favourite reports
				// onEmptyFavorites.
				onBindedList();
			}
		});
		return adapter;
	}

	/** Tells the listener whether any favourite is left. */
	@Override
	protected void onBindedList() {
		if (listener == null)
			return;
		// The count is read from the list's current adapter, so rows removed by delete are already
		// gone from it.
		int count = list.getAdapter().getCount();
		if (count == 0)
			listener.onEmptyFavorites();
		else
			listener.onPresentFavorites(count);
	}

	@Override
	protected void onListItemClicked(Sites site, int position) {
		if (listener != null)
			listener.onSelectedFavorite(site);
	}
}
