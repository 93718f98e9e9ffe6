/*
 * Holds one item made of spid, itemname, detailurl and an int isSelected, all set through plain
 * setters.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

public class ItemSecondDataBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private String spid;
	
	private String itemname;
	
	private String detailurl;
	
	/**
	 * isSelected is an int rather than a boolean, so any value can be stored; it reads 0 until
	 * set.
	 */
	private int isSelected;

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public String getDetailurl() {
		return detailurl;
	}

	public void setDetailurl(String detailurl) {
		this.detailurl = detailurl;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}
	
	
}
