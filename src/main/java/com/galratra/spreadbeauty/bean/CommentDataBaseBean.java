/*
 * Adds a CommentDataBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class CommentDataBaseBean extends BaseJsonBean{

	private CommentDataBean data;

	public CommentDataBean getData() {
		return data;
	}
}
