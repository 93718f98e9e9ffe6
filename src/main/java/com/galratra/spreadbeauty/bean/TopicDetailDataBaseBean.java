/*
 * Adds a read-only TopicDetailDataBean payload, data, to BaseJsonBean.
 */
package com.galratra.spreadbeauty.bean;

public class TopicDetailDataBaseBean extends BaseJsonBean {
	private static final long serialVersionUID = 1L;

	private TopicDetailDataBean data;

	public TopicDetailDataBean getData() {
		return data;
	}

}
