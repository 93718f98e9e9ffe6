package com.galratra.spreadbeauty.bean;

import java.util.List;

/**
 * The cash-back queue: notice, status 0-4, the ranked users and the counts.
 */
public class ReceiveMoneyDataBean {

	private String notice;
	private int status;
	private List<ReceiveMoneyUserBean> rankusers;
	private ReceiveMoneyInfoBean rankinfo;

	public String getNotice() {
		return notice;
	}

	public int getStatus() {
		return status;
	}

	public List<ReceiveMoneyUserBean> getRankusers() {
		return rankusers;
	}

	public ReceiveMoneyInfoBean getRankinfo() {
		return rankinfo;
	}
}
