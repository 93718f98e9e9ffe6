/*
 * Adds a read-only SubExStatusDataBean payload, data, to BaseJsonBean.
 */
package com.galratra.spreadbeauty.bean;

public class SubExStatusDataBaseBean extends BaseJsonBean {
	private SubExStatusDataBean data;

	public SubExStatusDataBean getData() {
		return data;
	}

}
