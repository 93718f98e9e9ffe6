package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * One invited friend.
 */
public class MyInvitationSubDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String avatar;
	private String nick;
	private String region;

	public String getAvatar() {
		return avatar;
	}

	public String getNick() {
		return nick;
	}

	public String getRegion() {
		return region;
	}
}
