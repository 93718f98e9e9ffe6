package com.galratra.spreadbeauty.bean;

/**
 * Answer of the login calls: whether the login worked and the user id.
 */
public class LoginServerDataBean {

	private boolean login;
	private String uid;

	public boolean isLogin() {
		return login;
	}

	public String getUid() {
		return uid;
	}
}
