/*
 * Adds an ExSwingDataBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

/**整形活动*/

public class ExSwingDataBaseBean extends BaseJsonBean{

	private ExSwingDataBean data;

	public ExSwingDataBean getData() {
		return data;
	}
	
	
	
}
