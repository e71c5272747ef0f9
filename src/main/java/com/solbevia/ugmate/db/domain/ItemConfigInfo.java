/*
 * Holds an item's type, template and data strings, each filled in on its own through the setter
 * for that field.
 */
package com.solbevia.ugmate.db.domain;

/**
 * One item element of the app's configuration XML.
 */
public class ItemConfigInfo {

	private String item_type;
	private String item_tpl;
	private String item_data;

	public void setItem_type(String item_type) {
		this.item_type = item_type;
	}

	public void setItem_tpl(String item_tpl) {
		this.item_tpl = item_tpl;
	}

	public void setItem_data(String item_data) {
		this.item_data = item_data;
	}
}
