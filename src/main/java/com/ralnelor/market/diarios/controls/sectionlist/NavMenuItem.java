package com.ralnelor.market.diarios.controls.sectionlist;

/**
 * A tappable drawer entry with an icon; its listener opens the screen it stands for (cls).
 */
public class NavMenuItem implements NavDrawerItem {
	private final int id;
	private final String label;
	private final int icon;
	private final DrawerItemClickListener listener;
	protected Object tag;

	public NavMenuItem(int id, String label, int icon, Class<?> cls, DrawerItemClickListener listener) {
		this.id = id;
		this.label = label;
		this.icon = icon;
		this.listener = listener;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public int getIcon() {
		return icon;
	}

	public Object getTag() {
		return tag;
	}

	public DrawerItemClickListener getListener() {
		return listener;
	}
}
