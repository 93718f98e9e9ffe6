/*
 * Keeps two separate lists of CommentDataBean, mycomments and othercomments, with plain accessors.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentsBean implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Neither list is initialised, so each getter returns null until its setter runs.
	 */
	private ArrayList<CommentDataBean> mycomments;
	
	private ArrayList<CommentDataBean> othercomments;

	public ArrayList<CommentDataBean> getMycomments() {
		return mycomments;
	}

	public void setMycomments(ArrayList<CommentDataBean> mycomments) {
		this.mycomments = mycomments;
	}

	public ArrayList<CommentDataBean> getOthercomments() {
		return othercomments;
	}

	public void setOthercomments(ArrayList<CommentDataBean> othercomments) {
		this.othercomments = othercomments;
	}
	
	
}
