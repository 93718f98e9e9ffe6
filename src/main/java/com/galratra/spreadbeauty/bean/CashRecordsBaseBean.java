/*
 * Adds a CashRecordsBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class CashRecordsBaseBean extends BaseJsonBean{

	private CashRecordsBean data;

	public CashRecordsBean getData() {
		return data;
	}
	
}
