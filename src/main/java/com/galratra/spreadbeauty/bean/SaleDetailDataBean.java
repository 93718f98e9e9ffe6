/*
 * Mutable record for one sale item's detail: banner and title, current and original price, order
 * count and price, description, doctor and hospital identity and contact, a queue flag, item name
 * strings with their item lists, and detail image URLs. Every member is a plain getter or setter
 * with no checks or derived values. Only detailurls starts as an empty list; the item lists and
 * all strings are null until set.
 */
package com.galratra.spreadbeauty.bean;

import java.util.ArrayList;
import java.util.List;

public class SaleDetailDataBean {
	/**
	 * Stored as a raw string; no format is checked before it is handed back.
	 */
	private String hospitaltel;
	/**
	 * 是否可排队，是否已排队
	 */
	private int iflineup;
	private List<PitemsBean> pitems;
	private List<SPitemsBean> spitems;
	private String pnames;
	private String spnames;
	private String bannerurl;
	private String title;
	/**
	 * curprice and origprice are never compared here; a discount such as 100.0 against 80.0 giving
	 * 20.0 is left to callers.
	 */
	private double curprice;
	private double origprice;
	/**
	 * ordercount is an int and orderprice a separate double; nothing multiplies one by the other
	 * or keeps them in step.
	 */
	private int ordercount;
	private double orderprice;
	private String itemdes;
	/**
	 * did and hid are string ids kept beside doctorname and hospitalname, which are set separately
	 * and so may disagree.
	 */
	private String did;
	private String doctorname;
	private String hid;
	private String hospitalname;
	private String hospitalavatar;
	
	/**
	 * Initialized empty so getDetailurls returns a list, not null, until setDetailurls replaces
	 * it.
	 */
	private List<String> detailurls = new ArrayList<String>();

	public String getHospitaltel() {
		return hospitaltel;
	}

	public void setHospitaltel(String hospitaltel) {
		this.hospitaltel = hospitaltel;
	}

	public int getIflineup() {
		return iflineup;
	}

	public void setIflineup(int iflineup) {
		this.iflineup = iflineup;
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

	public String getBannerurl() {
		return bannerurl;
	}

	public void setBannerurl(String bannerurl) {
		this.bannerurl = bannerurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getCurprice() {
		return curprice;
	}

	public void setCurprice(double curprice) {
		this.curprice = curprice;
	}

	public double getOrigprice() {
		return origprice;
	}

	public void setOrigprice(double origprice) {
		this.origprice = origprice;
	}

	public int getOrdercount() {
		return ordercount;
	}

	public void setOrdercount(int ordercount) {
		this.ordercount = ordercount;
	}

	public double getOrderprice() {
		return orderprice;
	}

	public void setOrderprice(double orderprice) {
		this.orderprice = orderprice;
	}

	public String getItemdes() {
		return itemdes;
	}

	public void setItemdes(String itemdes) {
		this.itemdes = itemdes;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDoctorname() {
		return doctorname;
	}

	public void setDoctorname(String doctorname) {
		this.doctorname = doctorname;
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

	public String getHospitalavatar() {
		return hospitalavatar;
	}

	public void setHospitalavatar(String hospitalavatar) {
		this.hospitalavatar = hospitalavatar;
	}

	public List<String> getDetailurls() {
		return detailurls;
	}

	public void setDetailurls(List<String> detailurls) {
		this.detailurls = detailurls;
	}
}
