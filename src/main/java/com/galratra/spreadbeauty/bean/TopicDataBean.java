package com.galratra.spreadbeauty.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the topic feed; same keys as a case row, with topicimgs for the pictures.
 */
public class TopicDataBean {

	private String tid;
	private String title;
	private String content;
	private String hospital;
	private List<PitemsBean> pitems;
	private List<SPitemsBean> spitems;
	private String pnames;
	private String spnames;
	private long createtime;
	private String nick;
	private String avatar;
	private int is_verify;
	private int commentcount;
	private int thumbsupcount;
	private int isfirst;
	private int objtype;
	private List<String> topicimgs = new ArrayList<String>();
	private String adurl;
	private String redirecturl;
	private String description;
	private String pname;
	private String cname;

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getHospital() {
		return hospital;
	}

	public List<PitemsBean> getPitems() {
		return pitems;
	}

	public List<SPitemsBean> getSpitems() {
		return spitems;
	}

	public String getPnames() {
		return pnames;
	}

	public String getSpnames() {
		return spnames;
	}

	public long getCreatetime() {
		return createtime;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getIs_verify() {
		return is_verify;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public int getThumbsupcount() {
		return thumbsupcount;
	}

	public int getIsfirst() {
		return isfirst;
	}

	public int getObjtype() {
		return objtype;
	}

	public List<String> getTopicimgs() {
		return topicimgs;
	}

	public String getAdurl() {
		return adurl;
	}

	public String getRedirecturl() {
		return redirecturl;
	}

	public String getDescription() {
		return description;
	}

	public String getPname() {
		return pname;
	}

	public String getCname() {
		return cname;
	}
}
