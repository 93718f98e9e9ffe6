/*
 * Adds an AllCasesDataBean payload to the status fields from BaseJsonBean; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class AllCasesDataBaseBean extends BaseJsonBean{

	private static final long serialVersionUID = 1L;

	private AllCasesDataBean data;

	public AllCasesDataBean getData() {
		return data;
	}
	
}
