package com.galratra.spreadbeauty.bean;

/**
 * One award: type 6 is a physical prize (awardstatus 0-3), 7 and 8 are products.
 */
public class UserAwardDataBean {

	private int type;
	private String awardid;
	private int awardstatus;
	private String hname;
	private double curprice;
	private double oriprice;
	private String name;
	private String img;
	private String redirecturl;

	public int getType() {
		return type;
	}

	public String getAwardid() {
		return awardid;
	}

	public int getAwardstatus() {
		return awardstatus;
	}

	public void setAwardstatus(int awardstatus) {
		this.awardstatus = awardstatus;
	}

	public String getHname() {
		return hname;
	}

	public double getCurprice() {
		return curprice;
	}

	public double getOriprice() {
		return oriprice;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getRedirecturl() {
		return redirecturl;
	}
}
