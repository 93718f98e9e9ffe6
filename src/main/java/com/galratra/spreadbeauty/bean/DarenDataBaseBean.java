/*
 * Adds a DarenTotalDataBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class DarenDataBaseBean extends BaseJsonBean{

	private DarenTotalDataBean data;

	public DarenTotalDataBean getData() {
		return data;
	}
	
	
}
