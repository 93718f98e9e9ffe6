/*
 * Serializable set of four strings used for sharing: a title, the share text, a picture URL and a
 * redirect URL, each with a plain getter and setter and no checks.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

public class SharedInfoDataBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String share_word;
	private String sharepic_url;
	/**
	 * Stored exactly as given; no URL format is validated.
	 */
	private String redirect_url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShare_word() {
		return share_word;
	}

	public void setShare_word(String share_word) {
		this.share_word = share_word;
	}

	public String getSharepic_url() {
		return sharepic_url;
	}

	public void setSharepic_url(String sharepic_url) {
		this.sharepic_url = sharepic_url;
	}

	public String getRedirect_url() {
		return redirect_url;
	}

	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}

}
