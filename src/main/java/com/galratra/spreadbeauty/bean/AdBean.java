package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * One home banner: imgurl is the picture, adurl the page opened on tap. Cached with the home page.
 */
public class AdBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imgurl;
	private String adurl;

	public String getImgurl() {
		return imgurl;
	}

	public String getAdurl() {
		return adurl;
	}
}
