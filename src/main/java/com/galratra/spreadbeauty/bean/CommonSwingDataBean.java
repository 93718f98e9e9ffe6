/*
 * One shake result, read through getters only; shareInfo nests the data used when sharing it.
 */
package com.galratra.spreadbeauty.bean;

/**
 * Result of the general shake: type 7/8 is a product, 6/9/10 a prize.
 */
public class CommonSwingDataBean {

	/**
	 * Decides which kind of result this is, using the values listed in the class comment.
	 */
	private int type;
	private String img;
	private String name;
	private String hname;
	private double curprice;
	private double oriprice;
	private int ordercount;
	private String redirecturl;
	private ShareDataBean shareInfo;

	public int getType() {
		return type;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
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

	public int getOrdercount() {
		return ordercount;
	}

	public String getRedirecturl() {
		return redirecturl;
	}

	public ShareDataBean getShareInfo() {
		return shareInfo;
	}
}
