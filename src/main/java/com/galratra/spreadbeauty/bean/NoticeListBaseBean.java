/*
 * Adds a NoticeListBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class NoticeListBaseBean extends BaseJsonBean{

	private NoticeListBean data;

	public NoticeListBean getData() {
		return data;
	}
	
	
}
