/*
 * Adds a CaseDetailDataBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class CaseDetailDataBaseBean extends BaseJsonBean{

	private CaseDetailDataBean data;

	public CaseDetailDataBean getData() {
		return data;
	}
}
