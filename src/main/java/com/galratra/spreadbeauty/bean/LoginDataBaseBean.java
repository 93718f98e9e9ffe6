/*
 * Adds a LoginDataBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class LoginDataBaseBean extends BaseJsonBean {

	private static final long serialVersionUID = 1L;

	private LoginDataBean data;

	public LoginDataBean getData() {
		return data;
	}
	
	
}
