package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * What the invite share sends.
 */
public class InvitationShareDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String imgurl;
	private String sharecontent;
	private String sharetitle;

	public String getUrl() {
		return url;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getSharecontent() {
		return sharecontent;
	}

	public String getSharetitle() {
		return sharetitle;
	}
}
