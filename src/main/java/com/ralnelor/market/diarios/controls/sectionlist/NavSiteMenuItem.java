package com.ralnelor.market.diarios.controls.sectionlist;

/**
 * A drawer entry for one site: its icon text on a shape of its colour, the site kept as tag.
 */
public class NavSiteMenuItem extends NavMenuItem {
	private final String iconText;
	private final String iconColor;

	public NavSiteMenuItem(int id, String label, String iconText, String iconColor, Object tag,
			DrawerItemClickListener listener) {
		super(id, label, 0, null, listener);
		this.iconText = iconText;
		this.iconColor = iconColor;
		this.tag = tag;
	}

	public String getIconText() {
		return iconText;
	}

	public String getIconColor() {
		return iconColor;
	}
}
