package com.galratra.spreadbeauty.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the topic feed; same keys as a case row, with topicimgs for the pictures.
 */
public class TopicDataBean extends CaseListDataBean {

	private static final long serialVersionUID = 1L;

	private List<String> topicimgs = new ArrayList<String>();

	public List<String> getTopicimgs() {
		return topicimgs;
	}
}
