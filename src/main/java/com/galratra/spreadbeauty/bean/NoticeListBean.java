/*
 * Wraps a notice list of NoticeListItemBean. Unlike NoticeBoardListBean, this list starts null and
 * stays null until setNotice runs.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeListBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private ArrayList<NoticeListItemBean> notice;

	public ArrayList<NoticeListItemBean> getNotice() {
		return notice;
	}

	public void setNotice(ArrayList<NoticeListItemBean> notice) {
		this.notice = notice;
	}
	
	
	
}
