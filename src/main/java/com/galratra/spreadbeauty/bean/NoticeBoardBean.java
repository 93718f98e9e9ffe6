package com.galratra.spreadbeauty.bean;

/**
 * One flipping notice on the home page; url is opened on tap.
 */
public class NoticeBoardBean {

	private String content;
	private String url;

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
