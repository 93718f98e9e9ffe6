/*
 * Adds a list of DoctorListDataBean as data to BaseJsonBean's status fields, with no setter.
 */
package com.galratra.spreadbeauty.bean;

import java.util.List;

public class DoctorListDataBaseBean extends BaseJsonBean{

	private List<DoctorListDataBean> data;

	public List<DoctorListDataBean> getData() {
		return data;
	}
	
	
}
