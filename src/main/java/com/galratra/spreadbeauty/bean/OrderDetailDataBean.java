package com.galratra.spreadbeauty.bean;

/**
 * One order in detail; the keys match those of an order row (OrderDataBean).
 * product_title is empty for a plain appointment, which shows its spnames.
 */
public class OrderDetailDataBean {

	private String oid;
	private String hospitalname;
	private String product_title;
	private String spnames;
	private double orderprice;
	private long createtime;
	private String content;

	public String getOid() {
		return oid;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public String getProduct_title() {
		return product_title;
	}

	public String getSpnames() {
		return spnames;
	}

	public double getOrderprice() {
		return orderprice;
	}

	public long getCreatetime() {
		return createtime;
	}

	public String getContent() {
		return content;
	}
}
