package com.galratra.spreadbeauty.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A case or topic detail (hospital, doctorname and pnames apply to a case);
 * the comment list calls also answer in this shape, with comments only.
 */
public class CaseDetailDataBean {

	private String avatar;
	private String nick;
	private int is_verify;
	private long createtime;
	private String hospital;
	private String doctorname;
	private String pnames;
	private String content;
	private List<String> caseimgs = new ArrayList<String>();
	private List<CommentDataBean> comments = new ArrayList<CommentDataBean>();

	public String getAvatar() {
		return avatar;
	}

	public String getNick() {
		return nick;
	}

	public int getIs_verify() {
		return is_verify;
	}

	public long getCreatetime() {
		return createtime;
	}

	public String getHospital() {
		return hospital;
	}

	public String getDoctorname() {
		return doctorname;
	}

	public String getPnames() {
		return pnames;
	}

	public String getContent() {
		return content;
	}

	public List<String> getCaseimgs() {
		return caseimgs;
	}

	public List<CommentDataBean> getComments() {
		return comments;
	}
}
