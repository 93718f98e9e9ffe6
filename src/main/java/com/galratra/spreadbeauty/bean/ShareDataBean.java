package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * What a share sends: page url, picture url, text and title.
 */
public class ShareDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shareUrl;
	private String sharePicUrl;
	private String shareText;
	private String shareTitle;

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getSharePicUrl() {
		return sharePicUrl;
	}

	public void setSharePicUrl(String sharePicUrl) {
		this.sharePicUrl = sharePicUrl;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
}
