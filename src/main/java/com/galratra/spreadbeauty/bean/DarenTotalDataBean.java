package com.galratra.spreadbeauty.bean;

import java.util.List;

/**
 * One page of experts; page is the page number of this answer.
 */
public class DarenTotalDataBean {

	private List<DarenDataBean> darens;
	private int page;

	public List<DarenDataBean> getDarens() {
		return darens;
	}

	public int getPage() {
		return page;
	}
}
