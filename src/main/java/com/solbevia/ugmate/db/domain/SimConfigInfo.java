package com.solbevia.ugmate.db.domain;

import java.util.List;

/**
 * One sim element of the app's configuration XML and its tabs.
 */
public class SimConfigInfo {

	private String sim_type;
	private List<TabConfigInfo> tabList;

	public void setSim_type(String sim_type) {
		this.sim_type = sim_type;
	}

	public void setTabList(List<TabConfigInfo> tabList) {
		this.tabList = tabList;
	}
}
