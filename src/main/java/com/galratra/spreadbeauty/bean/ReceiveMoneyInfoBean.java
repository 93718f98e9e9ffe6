/*
 * Serializable pair of counts with plain accessors; nothing keeps exchangedcount at or below
 * allcount, so a remainder such as 5 minus 2 giving 3 is computed by callers.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

public class ReceiveMoneyInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int allcount;
	private int exchangedcount;

	public int getAllcount() {
		return allcount;
	}

	public void setAllcount(int allcount) {
		this.allcount = allcount;
	}

	public int getExchangedcount() {
		return exchangedcount;
	}

	public void setExchangedcount(int exchangedcount) {
		this.exchangedcount = exchangedcount;
	}
}
