/*
 * Serializable record of a total, topic and exchange counts, two tip strings and an exchange flag,
 * all through plain accessors.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

public class SurplusDataBean implements Serializable {

	/**
	 * total is a double while the counts are ints; no method relates them.
	 */
	private double total;
	private int topiccounts;
	/**
	 * exchangetimes and isexchange are stored independently, so a count of 0 alongside a flag of 1
	 * is not prevented here.
	 */
	private int exchangetimes;
	private String tip;
	private String dynamictip;
	// 0,没有兑换次数的用户;	1,有兑换次数的用户
	private int isexchange;

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public int getExchangetimes() {
		return exchangetimes;
	}

	public void setExchangetimes(int exchangetimes) {
		this.exchangetimes = exchangetimes;
	}

	public int getTopiccounts() {
		return topiccounts;
	}

	public void setTopiccounts(int topiccounts) {
		this.topiccounts = topiccounts;
	}

	public int getIsexchange() {
		return isexchange;
	}

	public void setIsexchange(int isexchange) {
		this.isexchange = isexchange;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getDynamictip() {
		return dynamictip;
	}

	public void setDynamictip(String dynamictip) {
		this.dynamictip = dynamictip;
	}

}
