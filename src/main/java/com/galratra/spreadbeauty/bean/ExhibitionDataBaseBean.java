/*
 * Adds an ExhibitionArrayDataBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class ExhibitionDataBaseBean extends BaseJsonBean{

	private ExhibitionArrayDataBean data;

	public ExhibitionArrayDataBean getData() {
		return data;
	}
	
	
}
