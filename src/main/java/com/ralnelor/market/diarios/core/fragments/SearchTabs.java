/*
 * Shows sites from the sites DAO in a ListView and lets the user toggle favourites. setControls
 * starts a LoadTask through CompatUtils. fetchData is the overridable source of rows, and
 * getListAdapter wraps those rows in a SiteAdapter. The checkbox callback and a row tap both go to
 * the inherited updateSite, so a subclass such as SearchResultsFragment only has to override
 * fetchData to change which sites appear.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.adapters.SiteAdapter;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

import java.util.List;

/**
 * The top-ranking pane: every catalogue site in catalogue order, each with a checkbox; tapping a
 * row or its box adds or removes the favourite.
 */
public class SearchTabs extends AbstractListFragment<Sites, ListView> {
	public static SearchTabs newInstance(Bundle bundle) {
		SearchTabs fragment = new SearchTabs();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected View onCreatedContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.list_fragment, container, false);
	}

	@Override
	protected void setControls() {
		// The load goes through CompatUtils rather than calling execute directly, as the other
		// background tasks here do.
		CompatUtils.startCompatibleTask(new LoadTask());
	}

	@Override
	protected List<Sites> fetchData() throws Exception {
		return DaoFactory.getInstance().getSitesDao().getAllSites();
	}

	@Override
	protected ListAdapter getListAdapter(List<Sites> items) {
		return new SiteAdapter(getActivity(), items, true) {
			@Override
			public void onCheckSite(Sites site, boolean isChecked) {
				// The box and the row share updateSite, so either way of touching a site toggles
				// it through the same path.
				updateSite(site);
			}
		};
	}

	@Override
	protected void onListItemClicked(Sites site, int position) {
		updateSite(site);
	}
}
