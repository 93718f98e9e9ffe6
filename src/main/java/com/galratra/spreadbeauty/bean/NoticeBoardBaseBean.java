/*
 * Adds a NoticeBoardListBean payload to BaseJsonBean's status fields; its notice list starts
 * empty.
 */
package com.galratra.spreadbeauty.bean;

import java.util.ArrayList;
import java.util.List;

public class NoticeBoardBaseBean extends BaseJsonBean{

	private NoticeBoardListBean data;
	
	public NoticeBoardListBean getData() {
		return data;
	}
	
	/**
	 * Because this is a non-static inner class, each instance belongs to an enclosing
	 * NoticeBoardBaseBean.
	 */
	public class NoticeBoardListBean{
		
		private List<NoticeBoardBean> notice = new ArrayList<NoticeBoardBean>();

		public List<NoticeBoardBean> getNotice() {
			return notice;
		}

		public void setNotice(List<NoticeBoardBean> notice) {
			this.notice = notice;
		}
		
		
	}
}
