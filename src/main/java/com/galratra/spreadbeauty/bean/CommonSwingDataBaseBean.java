/*
 * Adds a CommonSwingDataBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

/** 常规项目数据 */

public class CommonSwingDataBaseBean extends BaseJsonBean{

	private CommonSwingDataBean data;

	public CommonSwingDataBean getData() {
		return data;
	}
	
}
