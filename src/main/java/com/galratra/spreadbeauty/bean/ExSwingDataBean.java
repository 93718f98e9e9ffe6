package com.galratra.spreadbeauty.bean;

/**
 * Result of the event lottery shake: swingresult 3 means a prize (type 6) or goods (type 7).
 */
public class ExSwingDataBean {

	private int swingresult;
	private int type;
	private String img;
	private String name;
	private String hospitalname;
	private double curprice;
	private double oriprice;
	private String redirecturl;

	public int getSwingresult() {
		return swingresult;
	}

	public int getType() {
		return type;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public double getCurprice() {
		return curprice;
	}

	public double getOriprice() {
		return oriprice;
	}

	public String getRedirecturl() {
		return redirecturl;
	}
}
