/*
 * Adds a read-only QueueDataBean payload, data, to BaseJsonBean; no setter exists.
 */
package com.galratra.spreadbeauty.bean;

public class QueueDataBaseBean extends BaseJsonBean {
	private static final long serialVersionUID = 1L;

	private QueueDataBean data;

	public QueueDataBean getData() {
		return data;
	}

}
