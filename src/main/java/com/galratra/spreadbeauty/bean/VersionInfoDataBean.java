package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * Update info sent with the register answer.
 */
public class VersionInfoDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean needupdate;
	private boolean force;
	private String url;

	public boolean isNeedupdate() {
		return needupdate;
	}

	public boolean isForce() {
		return force;
	}

	public String getUrl() {
		return url;
	}
}
