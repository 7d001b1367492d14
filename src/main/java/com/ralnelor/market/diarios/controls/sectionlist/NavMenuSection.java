package com.ralnelor.market.diarios.controls.sectionlist;

/**
 * A header row that groups the entries below it; it can't be tapped.
 */
public class NavMenuSection implements NavDrawerItem {
	private final int id;
	private final String label;

	public NavMenuSection(int id, String label) {
		this.id = id;
		this.label = label;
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
		return false;
	}
}
