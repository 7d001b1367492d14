package com.ralnelor.market.diarios.core.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base of the app's list adapters: subclasses build each row in getView. notifyOnChange says
 * whether add/remove refresh the list by themselves.
 */
public abstract class ListItemAdapter<T> extends ArrayAdapter<T> {
	protected final Context context;

	public ListItemAdapter(Context context, List<T> items, boolean notifyOnChange) {
		super(context, 0, items);
		this.context = context;
		setNotifyOnChange(notifyOnChange);
	}
}
