package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * One hospital row; isChecked is a local flag (1 = chosen).
 */
public class HospitalListDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String hid;
	private String name;
	private String avatar;
	private String qualification;
	private String address;
	private int isChecked;

	public String getHid() {
		return hid;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getQualification() {
		return qualification;
	}

	public String getAddress() {
		return address;
	}

	public int getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}
}
