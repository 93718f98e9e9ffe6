/*
 * A read-only expert row; is_verify is kept as an int flag, not a boolean.
 */
package com.galratra.spreadbeauty.bean;

/**
 * One expert row.
 */
public class DarenDataBean {

	private String uid;
	private String nick;
	private String avatar;
	private String city;
	private String title;
	private int is_verify;

	public String getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCity() {
		return city;
	}

	public String getTitle() {
		return title;
	}

	public int getIs_verify() {
		return is_verify;
	}
}
