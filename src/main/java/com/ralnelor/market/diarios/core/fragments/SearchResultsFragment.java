/*
 * Reuses the SearchTabs list, with its checkboxes and favourite toggling, and replaces only the
 * data source. fetchData reads the query from the hosting activity's intent and asks the sites DAO
 * to search for it, so the rows follow the search that started the activity instead of the whole
 * catalogue.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;

import java.util.ArrayList;
import java.util.List;

/**
 * The sites matching the query of the search intent that started the activity; no query, no rows.
 */
public class SearchResultsFragment extends SearchTabs {
	public static SearchResultsFragment newInstance(Bundle bundle) {
		SearchResultsFragment fragment = new SearchResultsFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected List<Sites> fetchData() throws Exception {
		Intent intent = getActivity().getIntent();
		String query = Intent.ACTION_SEARCH.equals(intent.getAction())
				? intent.getStringExtra(SearchManager.QUERY) : null;
		// An intent that is not ACTION_SEARCH, or one with no query extra, stops here with an
		// empty list and never reaches the DAO.
		if (query == null)
			return new ArrayList<Sites>();
		// The query is trimmed first, so " sport " is searched as "sport", and an all-blank query
		// reaches the DAO as an empty string.
		return DaoFactory.getInstance().getSitesDao().search(query.trim());
	}
}
