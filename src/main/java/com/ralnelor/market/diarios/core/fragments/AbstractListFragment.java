/*
 * Base fragment for screens that load a list in the background and bind it to a ListView or
 * ExpandableListView. onCreate gets a Bundle of extras, first from the activity intent and later
 * from saved state. onActivityCreated finds the list and the activity's progress bar, then calls
 * setControls and onCreateScreen. Subclasses start a LoadTask, which calls fetchData off the main
 * thread and stores the result in items. Back on the main thread it hides progress and binds the
 * adapter. Row clicks toggle any checkbox in the row before reaching onListItemClicked.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.MessageBox;

import java.util.List;

public abstract class AbstractListFragment<T, L extends ListView> extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * One key serves both the intent extra read on first creation and the saved-state entry, so
     * the same bundle survives recreation.
     */
    protected static final String BUNDLE_EXTRAS = "_extras";

    private ProgressBar progress;
    protected L list;
    protected List<T> items;
    protected T itemSelected;
    protected Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass view must contain a list with id android.R.id.list, since onActivityCreated
        // looks it up and casts it to L.
        return onCreatedContentView(inflater, container);
    }

    public void handleException(Exception exception) {
        exception.printStackTrace();

        // The trace is always printed, but the message appears only while the fragment is visible.
        if (isVisible())
            MessageBox.showLongTime(getActivity(), getString(R.string.error_message));
    }

    private void getBundle(Bundle savedInstanceState) {
        // With no saved state this is the first creation, so the intent's extras are used, or an
        // empty Bundle when none were passed.
        if (savedInstanceState == null) {
            Bundle bundleExtra = getActivity().getIntent().getBundleExtra(BUNDLE_EXTRAS);
            bundle = bundleExtra == null ? new Bundle() : bundleExtra;
        } else {
            bundle = savedInstanceState.getBundle(BUNDLE_EXTRAS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBundle(BUNDLE_EXTRAS, bundle);
    }

    protected void onCreateScreen() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundle(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            list = (L) getView().findViewById(android.R.id.list);
            list.setOnItemClickListener(this);
            // The progress bar is looked up in the activity's layout, not this fragment's; when
            // absent, progress stays null and the show and hide hooks do nothing.
            progress = (ProgressBar) getActivity().findViewById(R.id.progress_bar);
            setControls();
            onCreateScreen();
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter at the clicked position rather than from items, so it
        // matches what the adapter currently holds.
        T entity = (T) list.getAdapter().getItem(position);
        CheckBox check = (CheckBox) view.findViewById(android.R.id.checkbox);
        if (check != null)
            check.setChecked(!check.isChecked());

        onListItemClicked(entity, position);
    }

    protected class LoadTask extends AsyncTask<Void, String, Boolean> {
        private Exception exception = null;

        public LoadTask() {
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            Boolean result = true;
            try {
                // Runs on a worker thread and writes the shared items field, which onPostExecute
                // later reads on the main thread.
                items = fetchData();
            } catch (Exception e) {
                exception = e;
                result = false;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            onShowProgress();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Results that arrive after the fragment has left its activity are dropped before
            // progress is touched.
            if (getActivity() == null || !isAdded())
                return;

            onHideProgress();
            if (exception != null)
                handleException(exception);
            else if (getActivity() != null && !this.isCancelled() && getView() != null) {
                executeBeforeSetAdapter(items.size());
                // An ExpandableListView gets the expandable adapter, which is null unless a
                // subclass overrides getExpandableListAdapter; any other list gets getListAdapter.
                if (list instanceof ExpandableListView)
                    ((ExpandableListView) list).setAdapter(getExpandableListAdapter(items));
                else
                    list.setAdapter(getListAdapter(items));

                onBindedList();
            }
        }
    }

    protected abstract List<T> fetchData() throws Exception;

    protected abstract View onCreatedContentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void setControls();

    protected abstract void onListItemClicked(T itemPressed, int itemPosition);

    protected abstract ListAdapter getListAdapter(List<T> o);

    protected ExpandableListAdapter getExpandableListAdapter(List<T> o) {
        return null;
    }

    protected void executeBeforeSetAdapter(int itemsSize) {
    }

    protected void onBindedList() {
    }

    protected void onShowProgress() {
        // Si la actividad está vigente y se ha creado se procede a mostrar el
        // progress
        if (getActivity() != null && progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    protected void onHideProgress() {
        // Si la actividad está vigente y se ha creado se procede a ocultar el progress
        if (getActivity() != null && progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Marks each item as favourite when its id appears among the stored favourites. For example,
     * favourites with ids 3 and 7 and items with ids 3 and 5 give favourite 1 to site 3 and 0 to
     * site 5. An error is printed and can leave items partly updated.
     */
    protected void updateSiteStatus(List<Sites> items) {
        try {
            List<Sites> favs = DaoFactory.getInstance().getSitesDao().getFavourites();
            SparseArray<Sites> favsMap = new SparseArray<Sites>();
            for (Sites fav : favs)
                favsMap.put(fav.getIdSite(), fav);

            for (Sites item : items)
                item.setFavourite(favsMap.get(item.getIdSite(), null) == null ? 0 : 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the favourite flag, shows a toast naming the change, saves the site, sets the
     * navigation-update flag and sends the new state through ServiceManager. The list adapter must
     * be an ArrayAdapter, because it is cast to refresh the rows.
     */
    protected void updateSite(Sites site) {
        try {
            if (site.isFavourite()) {
                site.setFavourite(0);
                MessageBox.shortTimeShow(getActivity(),
                        String.format(getString(R.string.browser_remove_favourite), site.getShortText()));
            } else {
                site.setFavourite(1);
                MessageBox.shortTimeShow(getActivity(),
                        String.format(getString(R.string.browser_add_favourite), site.getShortText()));
            }

            DaoFactory.getInstance().getSitesDao().update(site);
            SPHelper.setUpdateNavigation(true);
            new ServiceManager(getActivity()).sendFavoriteFromTask(site.getIdSite(), site.isFavourite());
            ((ArrayAdapter<T>) list.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
