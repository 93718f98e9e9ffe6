/*
 * Describes one exhibition entry: identifiers eid and subeid, a name, image and signup URLs, two
 * status codes, a joined count, four long time values and a ShareDataBean. Each field has a plain
 * getter and setter that stores the value as given.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * 整型交流会活动
 */
public class ExhibitionDataBean implements Serializable {

	private static final long serialVersionUID = -1229315433080396818L;

	/**
	 * shareInfo is held by reference and may be null.
	 */
	private ShareDataBean shareInfo;

	/**
	 * status4app and status are independent ints. Nothing here keeps them in step, and both read 0
	 * until set.
	 */
	private int status4app;

	/**
	 * subeid and eid are separate strings, both null until set.
	 */
	private String subeid;

	private String eid;

	private String name;

	private String imgurl;

	private String signupurl;

	private int status;

	/**
	 * joinedcount is stored without a range check, so negative values are kept as given.
	 */
	private int joinedcount;

	/**
	 * currenttime, subexstarttime, starttime and endtime are raw longs with no ordering checks, so
	 * an endtime earlier than starttime is stored unchanged. Any value never set reads 0.
	 */
	private long currenttime;

	private long subexstarttime;

	private long starttime;

	private long endtime;

	public ShareDataBean getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(ShareDataBean shareInfo) {
		this.shareInfo = shareInfo;
	}

	public int getStatus4app() {
		return status4app;
	}

	public void setStatus4app(int status4app) {
		this.status4app = status4app;
	}

	public String getSubeid() {
		return subeid;
	}

	public void setSubeid(String subeid) {
		this.subeid = subeid;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getSignupurl() {
		return signupurl;
	}

	public void setSignupurl(String signupurl) {
		this.signupurl = signupurl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getJoinedcount() {
		return joinedcount;
	}

	public void setJoinedcount(int joinedcount) {
		this.joinedcount = joinedcount;
	}

	public long getCurrenttime() {
		return currenttime;
	}

	public void setCurrenttime(long currenttime) {
		this.currenttime = currenttime;
	}

	public long getSubexstarttime() {
		return subexstarttime;
	}

	public void setSubexstarttime(long subexstarttime) {
		this.subexstarttime = subexstarttime;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

}
