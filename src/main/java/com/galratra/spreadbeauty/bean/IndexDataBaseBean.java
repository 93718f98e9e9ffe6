/*
 * Adds an IndexDataBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class IndexDataBaseBean  extends BaseJsonBean{

	private IndexDataBean data;

	public IndexDataBean getData() {
		return data;
	}
	
	
}
