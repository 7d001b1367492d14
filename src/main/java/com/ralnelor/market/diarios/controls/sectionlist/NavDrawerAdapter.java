/*
 * Turns NavDrawerItem objects into drawer rows using two layouts. NavMenuSection items get the
 * section layout and every other item gets the item layout. Because the adapter reports two view
 * types and a type for each position, ListView only recycles a view into a row of the same kind.
 * Section rows report themselves as disabled, so they can't be tapped. Item rows show an image
 * when the icon id is non-zero. NavSiteMenuItem rows that have both icon text and a colour also
 * show that text on a coloured shape.
 */
package com.ralnelor.market.diarios.controls.sectionlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.adapters.ListItemAdapter;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.ThemeUtils;

import java.util.List;

/**
 * Rows of the navigation drawer: section headers, menu entries with an icon, and site entries
 * with their icon text.
 */
public class NavDrawerAdapter extends ListItemAdapter<NavDrawerItem> {
	private static final int TYPE_SECTION = 0;
	private static final int TYPE_ITEM = 1;

	public NavDrawerAdapter(Context context, List<NavDrawerItem> items) {
		super(context, items, true);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position) instanceof NavMenuSection ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled for each row, which keeps section headers
		// from being tapped.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position).isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavDrawerItem item = getItem(position);
		boolean section = getItemViewType(position) == TYPE_SECTION;
		// Recycled views always match this row's type, so a layout is inflated only when there is
		// none to reuse.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					section ? R.layout.drawer_section : R.layout.drawer_item, parent, false);

		((TextView) convertView.findViewById(R.id.nav_label)).setText(item.getLabel());
		if (!section) {
			// Every row that is not a section is treated as a NavMenuItem here.
			NavMenuItem menuItem = (NavMenuItem) item;
			ImageView icon = (ImageView) convertView.findViewById(R.id.nav_icon);
			// Visibility is set on every call because a recycled view may still show the previous
			// row's state. A NavSiteMenuItem passes 0 as its icon, so its image is hidden.
			icon.setVisibility(menuItem.getIcon() != 0 ? View.VISIBLE : View.GONE);
			icon.setImageResource(menuItem.getIcon());

			TextView iconText = (TextView) convertView.findViewById(R.id.txt_icon);
			NavSiteMenuItem site = item instanceof NavSiteMenuItem ? (NavSiteMenuItem) item : null;
			// The text needs both fields: if either the text or the colour is null, the text view
			// is hidden.
			boolean hasIcon = site != null && site.getIconText() != null && site.getIconColor() != null;
			iconText.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
			if (hasIcon) {
				iconText.setText(site.getIconText());
				CompatUtils.setTextViewBackground(iconText, ThemeUtils.createCountryIconShape(site.getIconColor()));
			}
		}
		return convertView;
	}
}
