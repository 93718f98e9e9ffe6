/*
 * Adds a CommentsBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class CommentsBaseBean extends BaseJsonBean{

	private CommentsBean data;

	public CommentsBean getData() {
		return data;
	}
	
}
