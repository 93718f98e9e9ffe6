/*
 * Pairs a history list of CashRecordsItemBean entries with a ShareDataBean. The history list has
 * no initial value, so getHistory returns null until setHistory runs.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CashRecordsBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private ArrayList<CashRecordsItemBean> history;
	
	private ShareDataBean shareInfo;
	
	

	public ShareDataBean getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(ShareDataBean shareInfo) {
		this.shareInfo = shareInfo;
	}

	public ArrayList<CashRecordsItemBean> getHistory() {
		return history;
	}

	/**
	 * The given list is stored by reference.
	 */
	public void setHistory(ArrayList<CashRecordsItemBean> history) {
		this.history = history;
	}
	
	
}
