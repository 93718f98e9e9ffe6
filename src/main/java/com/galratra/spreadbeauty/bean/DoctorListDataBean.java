package com.galratra.spreadbeauty.bean;

/**
 * One doctor of a hospital.
 */
public class DoctorListDataBean {

	private String did;
	private String name;
	private String avatar;
	private int type;
	private String qualification;

	public String getDid() {
		return did;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getType() {
		return type;
	}

	public String getQualification() {
		return qualification;
	}
}
