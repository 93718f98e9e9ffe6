/*
 * Adds a list of OrderDataBean as data to BaseJsonBean's status fields, with no setter.
 */
package com.galratra.spreadbeauty.bean;

import java.util.List;

public class OrderDataBaseBean extends BaseJsonBean{

	private static final long serialVersionUID = 1L;
	
	private List<OrderDataBean> data;

	public List<OrderDataBean> getData() {
		return data;
	}
	
	
}
