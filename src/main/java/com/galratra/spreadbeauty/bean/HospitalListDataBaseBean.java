/*
 * Adds a list of HospitalListDataBean as data to BaseJsonBean's status fields, with no setter.
 */
package com.galratra.spreadbeauty.bean;

import java.util.List;

public class HospitalListDataBaseBean extends BaseJsonBean{

	
	private List<HospitalListDataBean> data;

	public List<HospitalListDataBean> getData() {
		return data;
	}
}
