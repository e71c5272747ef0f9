package com.solbevia.ugmate.db.domain;

import java.util.List;

/**
 * One tab element of the app's configuration XML and its items.
 */
public class TabConfigInfo {

	private String tab_type;
	private List<ItemConfigInfo> itemList;

	public void setTab_type(String tab_type) {
		this.tab_type = tab_type;
	}

	public void setItemList(List<ItemConfigInfo> itemList) {
		this.itemList = itemList;
	}
}
