/*
 * Serializable region entry holding an id, a name, a pronunciation string, a province flag and a
 * list of sub-city entries, plus a selected flag tied to none of the other fields. All members are
 * plain getters and setters with no checks.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RegionInfoDataBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int pid;
	private String pname;
	private String ppronounce;
	// 1是省; 0 是市
	private int isprovince;
	/**
	 * Selection state; defaults to false and no method here resets it.
	 */
	private boolean selected;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getPpronounce() {
		return ppronounce;
	}

	public void setPpronounce(String ppronounce) {
		this.ppronounce = ppronounce;
	}

	public int getIsprovince() {
		return isprovince;
	}

	public void setIsprovince(int isprovince) {
		this.isprovince = isprovince;
	}

	/**
	 * Starts as an empty list, so getSubcities returns a list rather than null unless setSubcities
	 * is handed null; the getter returns the list itself.
	 */
	private List<RegionSubInfoDataBean> subcities = new ArrayList<RegionSubInfoDataBean>();

	public List<RegionSubInfoDataBean> getSubcities() {
		return subcities;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setSubcities(List<RegionSubInfoDataBean> subcities) {
		this.subcities = subcities;
	}

}
