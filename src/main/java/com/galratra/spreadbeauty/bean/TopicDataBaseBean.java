/*
 * Adds to BaseJsonBean a getter-only list of TopicDataBean entries.
 */
package com.galratra.spreadbeauty.bean;

import java.util.List;

public class TopicDataBaseBean extends BaseJsonBean {
	private static final long serialVersionUID = 1L;

	private List<TopicDataBean> data;

	public List<TopicDataBean> getData() {
		return data;
	}

}
