package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * One nested reply under a comment; level is its floor number, isExpand a local flag.
 */
public class ReplyCommentDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tcid;
	private String nick;
	private String content;
	private int level;
	private boolean isExpand;

	public String getTcid() {
		return tcid;
	}

	public String getNick() {
		return nick;
	}

	public String getContent() {
		return content;
	}

	public int getLevel() {
		return level;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setIsExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
}
