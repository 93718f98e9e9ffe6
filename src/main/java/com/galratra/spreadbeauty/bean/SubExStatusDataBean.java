/*
 * Serializable status record: an id, a start time, a current time, a status code, a position code
 * and a tip string, all read and written through plain accessors with no checks.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * 
 * 抽点查检接口 相关
 */
public class SubExStatusDataBean implements Serializable {
	/**
	 * Fixed serialVersionUID, so serialized instances stay readable across builds as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 9079386569339340367L;
	// 参与抽点的订单id
	private String subeid;
	// 参与抽点的时间
	private long subexstarttime;
	// 当前时间
	private long currenttime;
	// 获取状态： 0 抽点中 ； 1 已可以抽点；2 抽点已结束
	private int status4app;
	// 1: 10元 ； 2: 20元红包
	private int position;
	
	/**
	 * Free text returned as given; nothing here ties it to status4app.
	 */
	private String tip;

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * Elapsed time can be taken as currenttime minus subexstarttime, e.g. 5000 minus 2000 gives
	 * 3000 in whatever unit both share; nothing here computes it.
	 */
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

	public String getSubeid() {
		return subeid;
	}

	public void setSubeid(String subeid) {
		this.subeid = subeid;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getStatus4app() {
		return status4app;
	}

	public void setStatus4app(int status4app) {
		this.status4app = status4app;
	}
}
