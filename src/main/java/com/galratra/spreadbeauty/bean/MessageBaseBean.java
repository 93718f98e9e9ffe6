/*
 * Adds a MessageBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class MessageBaseBean extends BaseJsonBean{

	private MessageBean data;

	public MessageBean getData() {
		return data;
	}
	
	
}
