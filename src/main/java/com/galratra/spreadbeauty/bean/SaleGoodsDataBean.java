package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * One discounted product; shareInfo.shareUrl is its detail page.
 */
public class SaleGoodsDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String acid;
	private String aid;
	private String hospital;
	private String doctor;
	private int is_verify;
	private String activityurl;
	private double curprice;
	private double origprice;
	private int ordercount;
	private String itemdes;
	private String title;
	private String banner;
	private ShareDataBean shareInfo;
	private int iflineup;
	private long createtime;

	public String getAcid() {
		return acid;
	}

	public String getAid() {
		return aid;
	}

	public String getHospital() {
		return hospital;
	}

	public String getDoctor() {
		return doctor;
	}

	public int getIs_verify() {
		return is_verify;
	}

	public String getActivityurl() {
		return activityurl;
	}

	public double getCurprice() {
		return curprice;
	}

	public double getOrigprice() {
		return origprice;
	}

	public int getOrdercount() {
		return ordercount;
	}

	public String getItemdes() {
		return itemdes;
	}

	public String getTitle() {
		return title;
	}

	public String getBanner() {
		return banner;
	}

	public ShareDataBean getShareInfo() {
		return shareInfo;
	}

	public int getIflineup() {
		return iflineup;
	}

	public long getCreatetime() {
		return createtime;
	}
}
