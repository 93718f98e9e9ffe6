/*
 * Adds a read-only OrderDetailDataBean payload, data, to BaseJsonBean.
 */
package com.galratra.spreadbeauty.bean;

public class OrderDetailDataBaseBean extends BaseJsonBean {
	private OrderDetailDataBean data;

	public OrderDetailDataBean getData() {
		return data;
	}

}
