/*
 * Adds a LoginServerDataBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class LoginServerDataBaseBean extends BaseJsonBean{

	private static final long serialVersionUID = 1L;

	private LoginServerDataBean data;

	public LoginServerDataBean getData() {
		return data;
	}
	
}
