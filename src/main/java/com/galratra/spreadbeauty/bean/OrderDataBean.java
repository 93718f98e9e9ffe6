/*
 * Holds one order as a plain mutable record: product identity, image and prices, hospital identity
 * and name, queue fields, a timestamp and three order amounts, each reached through its own getter
 * and setter. No method computes or checks anything, so the product prices and the order amounts
 * hold whatever callers store, with no link kept between them. The two item lists have no
 * initializer and stay null until set, so readers must check for null before iterating.
 */
package com.galratra.spreadbeauty.bean;

import java.util.List;

public class OrderDataBean {
	/**
	 * Integer flag rather than a boolean; the class gives its values no meaning, so callers decide
	 * what each number stands for.
	 */
	private int cancancel;
	private List<PitemsBean> pitems;
	private List<SPitemsBean> spitems;
	/**
	 * Kept as a separate string beside the pitems list; nothing here derives one from the other,
	 * so they can disagree if only one is set.
	 */
	private String pnames;
	private String spnames;
	/**
	 * 是否可排队，是否已排队
	 */
	private int iflineup;
	/**
	 * Product-level prices, stored apart from the order-level orderprice and origprice fields;
	 * setting one pair never updates the other.
	 */
	private double product_curprice;
	private double product_origprice;
	// 商品图片
	private String product_url;
	// 医院小图
	private String hospitalavadar;
	// 商品名字
	private String product_title;
	// 商品id
	private String product_id;
	// 排队状态
	private int lineup_status;
	// 时间
	private long createtime;
	// 订单总id
	private String oid;
	// 医院id
	private String hid;
	private String hospitalname;
	private String content;
	// 需要支付金额
	private double orderprice;
	// 原价
	private double origprice;
	
	
	// 已付金额
	private double prepayprice;

	public int getCancancel() {
		return cancancel;
	}

	public void setCancancel(int cancancel) {
		this.cancancel = cancancel;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it show up in this bean;
	 * null until setPitems is called.
	 */
	public List<PitemsBean> getPitems() {
		return pitems;
	}

	public void setPitems(List<PitemsBean> pitems) {
		this.pitems = pitems;
	}

	public List<SPitemsBean> getSpitems() {
		return spitems;
	}

	public void setSpitems(List<SPitemsBean> spitems) {
		this.spitems = spitems;
	}

	public String getPnames() {
		return pnames;
	}

	public void setPnames(String pnames) {
		this.pnames = pnames;
	}

	public String getSpnames() {
		return spnames;
	}

	public void setSpnames(String spnames) {
		this.spnames = spnames;
	}

	public int getIflineup() {
		return iflineup;
	}

	public void setIflineup(int iflineup) {
		this.iflineup = iflineup;
	}

	public double getProduct_curprice() {
		return product_curprice;
	}

	public void setProduct_curprice(double product_curprice) {
		this.product_curprice = product_curprice;
	}

	public double getProduct_origprice() {
		return product_origprice;
	}

	public void setProduct_origprice(double product_origprice) {
		this.product_origprice = product_origprice;
	}

	public String getProduct_url() {
		return product_url;
	}

	public void setProduct_url(String product_url) {
		this.product_url = product_url;
	}

	public String getHospitalavadar() {
		return hospitalavadar;
	}

	public void setHospitalavadar(String hospitalavadar) {
		this.hospitalavadar = hospitalavadar;
	}

	public String getProduct_title() {
		return product_title;
	}

	public void setProduct_title(String product_title) {
		this.product_title = product_title;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	/**
	 * Independent of iflineup; no method keeps the two queue fields consistent with each other.
	 */
	public int getLineup_status() {
		return lineup_status;
	}

	public void setLineup_status(int lineup_status) {
		this.lineup_status = lineup_status;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public void setHospitalname(String hospitalname) {
		this.hospitalname = hospitalname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public double getOrderprice() {
		return orderprice;
	}

	public void setOrderprice(double orderprice) {
		this.orderprice = orderprice;
	}

	public double getOrigprice() {
		return origprice;
	}

	public void setOrigprice(double origprice) {
		this.origprice = origprice;
	}

	/**
	 * Nothing here subtracts the paid amount from orderprice; a remaining balance, such as 300.0
	 * minus 100.0 giving 200.0, is left to callers.
	 */
	public double getPrepayprice() {
		return prepayprice;
	}

	public void setPrepayprice(double prepayprice) {
		this.prepayprice = prepayprice;
	}
}
