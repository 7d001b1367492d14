package com.ralnelor.market.diarios.core.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

/**
 * The list of sort orders for the favourites; the listener gets the chosen index.
 */
public class SortFavoritesDialog {
	public void show(Activity activity, DialogInterface.OnClickListener listener) {
		CompatUtils.getAlertDialogBuilder(activity).setTitle(R.string.sort_title)
				.setItems(R.array.sort_options, listener).show();
	}
}
