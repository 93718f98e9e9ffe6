/*
 * Adds a read-only SaleDetailDataBean payload, data, to BaseJsonBean.
 */
package com.galratra.spreadbeauty.bean;

public class SaleDetailDataBaseBean extends BaseJsonBean {
	private static final long serialVersionUID = 1L;
	private SaleDetailDataBean data;

	public SaleDetailDataBean getData() {
		return data;
	}

}
