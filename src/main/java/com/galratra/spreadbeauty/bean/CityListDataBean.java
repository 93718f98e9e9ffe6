package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * A city in the case filter; isChecked is a local flag (1 = chosen).
 */
public class CityListDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cid;
	private String cname;
	private int isChecked;

	public String getCid() {
		return cid;
	}

	public String getCname() {
		return cname;
	}

	public int getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}
}
