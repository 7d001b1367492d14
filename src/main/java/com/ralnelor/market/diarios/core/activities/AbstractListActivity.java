/*
 * Base screen that loads a list of T off the UI thread and shows it in the layout's
 * android.R.id.list view. In onCreate, subclasses supply the layout through setContentView and
 * their widgets through setControls; they then typically call runTask, which runs LoadTask.
 * LoadTask calls fetchData in the background and binds getListAdapter's result on the UI thread,
 * with optional hooks before and after binding. Row clicks cast the adapter item to T and pass it
 * to onListItemClicked. The static bundle carries screen extras between instances and across state
 * saves, and banner ads follow the activity lifecycle.
 */
package com.ralnelor.market.diarios.core.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.BannerHelper;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.MessageBox;

import java.util.List;

public abstract class AbstractListActivity<T> extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	protected final static String BUNDLE_EXTRAS = "_extras";

	public static final String ID_SITE = "id_site";
	public static final String GROUP = "group";
	public static final String COUNTRY = "id_country";

	/**
	 * Static, so every instance of every subclass shares one extras bundle; the last onCreate or
	 * restore wins.
	 */
	protected static Bundle bundle;

	protected ListView list;
	protected AsyncTask<String, String, Boolean> task;
	private ProgressBar progress;

	protected boolean showAdView() {
		return SPHelper.showAds();
	}

	protected void executeBeforeSetAdapter(int size) {
		;
	}

	protected void onBindedList() {

	}

	protected abstract void setContentView();

	protected abstract void setControls();

	protected abstract ListAdapter getListAdapter(final List<T> items);

	protected abstract void onListItemClicked(T item);

	protected abstract List<T> fetchData(String[] params) throws Exception;

	public void handleException(Exception ex) {
		ex.printStackTrace();
		MessageBox.showLongTime(this, getString(R.string.error_message));
	}

	/**
	 * On a fresh start the extras come from the launching intent, or an empty Bundle if it has
	 * none; on restore they come from the state saved in onSaveInstanceState.
	 */
	private void getBundle(Bundle bundle) {
		if (bundle == null) {
			Bundle b = getIntent().getBundleExtra(BUNDLE_EXTRAS);
			if (b == null) {
				b = new Bundle();
			}
			AbstractListActivity.bundle = b;
		} else {
			AbstractListActivity.bundle = bundle.getBundle(BUNDLE_EXTRAS);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle onSaveState) {
		onSaveState.putBundle(BUNDLE_EXTRAS, bundle);
		super.onSaveInstanceState(onSaveState);
	}

	protected void onCreateScreen() {

	}

	protected void setActionBar() {
		CompatUtils.setActionBarHomeButtonEnabled(this, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBar();
		// Must run before findViewById below, since the subclass layout has to provide
		// android.R.id.list; the progress bar is optional and null-checked later.
		setContentView();
		try {
			getBundle(savedInstanceState);
			list = (ListView) findViewById(android.R.id.list);
			list.setOnItemClickListener(this);

			progress = (ProgressBar) findViewById(R.id.progress_bar);

			setControls();
			onCreateScreen();
		} catch (Exception ex) {
			// Any failure while wiring controls, including a layout without the list view, is
			// reported to the user instead of crashing onCreate.
			handleException(ex);
		}
	}

	/**
	 * Toggles the favourite flag (1 on, 0 off), persists it, flags the navigation drawer for
	 * refresh and sends the new state to the service. It then redraws the rows, which requires the
	 * current adapter to be an ArrayAdapter. Errors are only printed.
	 */
	protected void updateSite(Sites site) {
		try {

			if (site.isFavourite()) {
				site.setFavourite(0);
				// remover
				MessageBox.shortTimeShow(this, String.format(
						getString(R.string.browser_remove_favourite),
						site.getShortText()));
			} else {
				site.setFavourite(1);
				// add
				MessageBox.shortTimeShow(this, String.format(
						getString(R.string.browser_add_favourite),
						site.getShortText()));
			}

			DaoFactory.getInstance().getSitesDao().update(site);
			SPHelper.setUpdateNavigation(true);

			ServiceManager service = new ServiceManager(this);
			service.sendFavoriteFromTask(site.getIdSite(),
					site.isFavourite());
			ArrayAdapter adapter = (ArrayAdapter) list
					.getAdapter();

			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the fetched items and any fetch exception between the background thread and
	 * onPostExecute, so errors are shown on the UI thread.
	 */
	protected class LoadTask extends AsyncTask<String, String, Boolean> {
		private List<T> items;
		private Exception exception = null;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				items = AbstractListActivity.this.fetchData(params);
				result = true;
			} catch (Exception ex) {
				exception = ex;
				result = false;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}

			// A failed fetch leaves items null, so the hooks and the adapter are only touched when
			// no exception was captured.
			if (exception != null) {
				handleException(exception);
			} else {
				executeBeforeSetAdapter(items.size());
				list.setAdapter(AbstractListActivity.this.getListAdapter(items));
				onBindedList();
			}
		}
	}

	/**
	 * The email becomes the single element of the params array passed to fetchData.
	 */
	protected void runTask(String email) {
		task = new LoadTask();
		CompatUtils.startCompatibleTask(task, email);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (showAdView()) {
			BannerHelper.getInstance(this).resume();
			BannerHelper.getInstance(this).show();
		} else {
			BannerHelper.getInstance(this).hide();
		}
	}

	public void onPause() {
		BannerHelper.getInstance(this).pause();
		super.onPause();
		// A task cancelled here gets AsyncTask's onCancelled instead of onPostExecute, so no
		// adapter is bound after the pause.
		if (task != null) {
			task.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		BannerHelper.getInstance(this).destroy();
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) {
		// The checkbox in the clicked row, if the row has one, is flipped before the subclass
		// callback sees the item.
		T site = (T) list.getAdapter().getItem(position);
		CheckBox check = (CheckBox) view.findViewById(android.R.id.checkbox);
		if (check != null) {
			check.setChecked(!check.isChecked());
		}
		onListItemClicked(site);
	}
}
