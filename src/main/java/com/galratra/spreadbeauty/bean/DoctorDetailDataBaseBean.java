/*
 * Adds a DoctorDetailDataBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class DoctorDetailDataBaseBean  extends BaseJsonBean{

	private DoctorDetailDataBean data;

	public DoctorDetailDataBean getData() {
		return data;
	}
	
}
