package com.solbevia.ugmate.activity;

import android.content.Intent;

/**
 * One tab of SimoViewTabs: its title, spec id, icon, background and the activity it shows.
 */
public class TabItem {

	private String title;
	private String tabSpecId;
	private int icon;
	private int bg;
	private boolean enabled;
	private Intent intent;

	public TabItem(String title, String tabSpecId, int icon, int bg, boolean enabled, Intent intent) {
		this.title = title;
		this.tabSpecId = tabSpecId;
		this.icon = icon;
		this.bg = bg;
		this.enabled = enabled;
		this.intent = intent;
	}

	public String getTitle() {
		return title;
	}

	public String getTabSpecId() {
		return tabSpecId;
	}

	public int getIcon() {
		return icon;
	}

	public int getBg() {
		return bg;
	}

	public Intent getIntent() {
		return intent;
	}
}
