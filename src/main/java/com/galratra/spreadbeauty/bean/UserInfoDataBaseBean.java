/*
 * Adds a read-only UserInfoDataBean payload, data, to BaseJsonBean.
 */
package com.galratra.spreadbeauty.bean;

public class UserInfoDataBaseBean extends BaseJsonBean {
	private static final long serialVersionUID = 1L;
	private UserInfoDataBean data;

	public UserInfoDataBean getData() {
		return data;
	}

}
