package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * A city under a province; cid 0 stands for the whole province. selected is a local flag.
 */
public class RegionSubInfoDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int cid;
	private String cname;
	private boolean selected;

	public int getCid() {
		return cid;
	}

	public String getCname() {
		return cname;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
