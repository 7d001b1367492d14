package com.ralnelor.market.diarios.controls.sectionlist;

/**
 * A row of the navigation drawer: a menu entry or a section header.
 */
public interface NavDrawerItem {
	int getId();

	String getLabel();

	/** False for rows that can't be tapped, such as section headers. */
	boolean isEnabled();

	interface DrawerItemClickListener {
		void onItemClick(NavMenuItem item, int position);
	}
}
