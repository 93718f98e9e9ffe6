package com.galratra.spreadbeauty.bean;

/**
 * The located region. All zero or empty with isprovince -1 means the place is unknown.
 */
public class LocationDataBean {

	private int cid;
	private int pid;
	private String pname;
	private String cname;
	private int isprovince;

	public int getCid() {
		return cid;
	}

	public int getPid() {
		return pid;
	}

	public String getPname() {
		return pname;
	}

	public String getCname() {
		return cname;
	}

	public int getIsprovince() {
		return isprovince;
	}
}
