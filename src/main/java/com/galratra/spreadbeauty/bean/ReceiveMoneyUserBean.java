package com.galratra.spreadbeauty.bean;

/**
 * One place in the cash-back queue.
 */
public class ReceiveMoneyUserBean {

	private int position;
	private double price;
	private int remaindcount;

	public int getPosition() {
		return position;
	}

	public double getPrice() {
		return price;
	}

	public int getRemaindcount() {
		return remaindcount;
	}
}
