/*
 * Adds a BankInfoDataBean payload to the status fields from BaseJsonBean; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class BankInfoDataBaseBean extends BaseJsonBean{

	private static final long serialVersionUID = 1L;
	
	private BankInfoDataBean data;

	public BankInfoDataBean getData() {
		return data;
	}
}
