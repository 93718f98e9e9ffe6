package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * An item in the sale filter list: pid and name only.
 */
public class ItemDataBean2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pid;
	private String itemname;

	public String getPid() {
		return pid;
	}

	public String getItemname() {
		return itemname;
	}
}
