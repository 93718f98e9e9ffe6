/*
 * Adds a HospitalDetailDataBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class HospitalDetailDataBaseBean extends BaseJsonBean{

	private HospitalDetailDataBean data;

	public HospitalDetailDataBean getData() {
		return data;
	}
	
}
