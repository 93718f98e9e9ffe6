/*
 * A doctor's profile together with the doctor's case rows, read through getters only.
 */
package com.galratra.spreadbeauty.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A doctor's detail with the doctor's cases.
 */
public class DoctorDetailDataBean {

	private String avatar;
	private String name;
	private String qualification;
	private String desc;
	/**
	 * Starts empty, so getCases on a new instance returns an empty list, not null, until the field
	 * is replaced.
	 */
	private List<CaseListDataBean> cases = new ArrayList<CaseListDataBean>();

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public String getQualification() {
		return qualification;
	}

	public String getDesc() {
		return desc;
	}

	public List<CaseListDataBean> getCases() {
		return cases;
	}
}
