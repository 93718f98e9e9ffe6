/*
 * One comment as a Serializable value. Server fields are read through getters only, while the two
 * expand flags are the only fields with setters and hold display state.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One comment. The message screens also use title, type (sent as isfirst), the my/other
 * avatar and nick and showtype; contentIsExpand and isExpand are local display flags.
 */
public class CommentDataBean implements Serializable {

	/**
	 * Fixed so that stored or passed instances stay readable when compatible fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String tcid;
	private String tid;
	private String uid;
	private String avatar;
	private String nick;
	private long createtime;
	private String content;
	/**
	 * Replies under this comment; nothing initialises the list, so it is null when the answer
	 * carries none.
	 */
	private ArrayList<ReplyCommentDataBean> pcontent;
	private int type;
	private String title;
	private String myavatar;
	private String otheravatar;
	private String othernick;
	private String mynick;
	private int showtype;
	/**
	 * Both flags start false on a new instance and change only through the setters below.
	 */
	private boolean contentIsExpand;
	private boolean isExpand;

	public String getTcid() {
		return tcid;
	}

	public String getTid() {
		return tid;
	}

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNick() {
		return nick;
	}

	public long getCreatetime() {
		return createtime;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<ReplyCommentDataBean> getPcontent() {
		return pcontent;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getMyavatar() {
		return myavatar;
	}

	public String getOtheravatar() {
		return otheravatar;
	}

	public String getOthernick() {
		return othernick;
	}

	public String getMynick() {
		return mynick;
	}

	public int getShowtype() {
		return showtype;
	}

	public boolean isContentIsExpand() {
		return contentIsExpand;
	}

	public void setContentIsExpand(boolean contentIsExpand) {
		this.contentIsExpand = contentIsExpand;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setIsExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
}
