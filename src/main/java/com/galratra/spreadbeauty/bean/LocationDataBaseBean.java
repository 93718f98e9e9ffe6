/*
 * Adds a LocationDataBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class LocationDataBaseBean extends BaseJsonBean{

	private LocationDataBean data;

	public LocationDataBean getData() {
		return data;
	}
}
