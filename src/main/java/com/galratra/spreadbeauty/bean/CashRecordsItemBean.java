/*
 * Holds one record made of a double price and a long returntime. Both are 0 until set, and neither
 * setter checks its value.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

public class CashRecordsItemBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private double price;
	
	private long returntime;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getReturntime() {
		return returntime;
	}

	public void setReturntime(long returntime) {
		this.returntime = returntime;
	}

	
}
