/*
 * Adds a list of ItemDataBean as data to BaseJsonBean's status fields, with no setter.
 */
package com.galratra.spreadbeauty.bean;

import java.util.List;

public class ItemDataBaseBean extends BaseJsonBean{

	private List<ItemDataBean> data;

	public List<ItemDataBean> getData() {
		return data;
	}
	
}
