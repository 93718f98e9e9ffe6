package com.galratra.spreadbeauty.bean;

/**
 * One feedback message; type 21 is the user's message, 23 a reply.
 */
public class FeedbackBean {

	private String nick;
	private String avatar;
	private String content;
	private int type;

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}
}
