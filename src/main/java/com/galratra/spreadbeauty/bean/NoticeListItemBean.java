package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * One notice; type 1 opens its content, 22 opens the feedback screen.
 */
public class NoticeListItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private String title;
	private String content;
	private long createtime;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getCreatetime() {
		return createtime;
	}
}
