/*
 * Mutable record for one topic's detail: id, title, content and images; linked hospital, doctor
 * and item price; author nick, avatar and verify flag; order flag and price; counters for
 * comments, views and thumbs-up with the viewer's thumbs-up state; and a comment list. Every
 * member is a plain getter or setter. img_urls and comments start as empty lists, while pitems and
 * spitems start null.
 */
package com.galratra.spreadbeauty.bean;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailDataBean {
	// 0 ,不可预约;1, 可预约
	private int canorder;
	private String tid;
	private String title;
	private String content;
	/**
	 * Exposed through getCaseimgs and setCaseimgs, not accessors named after img_urls, so code
	 * that maps by field name sees img_urls while code that maps by bean property sees caseimgs.
	 */
	private List<String> img_urls = new ArrayList<String>();
	private List<PitemsBean> pitems;
	private List<SPitemsBean> spitems;

	public List<PitemsBean> getPitems() {
		return pitems;
	}

	public void setPitems(List<PitemsBean> pitems) {
		this.pitems = pitems;
	}

	public List<SPitemsBean> getSpitems() {
		return spitems;
	}

	public void setSpitems(List<SPitemsBean> spitems) {
		this.spitems = spitems;
	}

	/**
	 * Declared between accessors; placement has no effect, these are ordinary instance fields like
	 * the rest.
	 */
	private String pnames;
	private String spnames;

	public String getPnames() {
		return pnames;
	}

	public void setPnames(String pnames) {
		this.pnames = pnames;
	}

	public String getSpnames() {
		return spnames;
	}

	public void setSpnames(String spnames) {
		this.spnames = spnames;
	}

	private String hid;
	private String hospital;
	private String aid;
	private double itemprice;
	private String did;
	private String doctorname;
	/**
	 * Boxed Long, unlike the primitive long in OrderDataBean, so it is null until set and unboxing
	 * it into a long then throws NullPointerException.
	 */
	private Long createtime;
	private String nick;
	private String avatar;
	private int is_verify;
	private double orderprice;
	/**
	 * Counters are stored as given; setThumbsupstatus never touches thumbsupcount, so toggling
	 * from false to true with a count of 7 needs the caller to set 8.
	 */
	private int commentcount;
	private int viewcount;
	private int thumbsupcount;
	private boolean thumbsupstatus;
	/**
	 * Starts empty; commentcount is separate and is never derived from this list's size.
	 */
	private List<CommentDataBean> comments = new ArrayList<CommentDataBean>();

	public int getCanorder() {
		return canorder;
	}

	public void setCanorder(int canorder) {
		this.canorder = canorder;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the img_urls list itself, so additions through it change this bean.
	 */
	public List<String> getCaseimgs() {
		return img_urls;
	}

	public void setCaseimgs(List<String> caseimgs) {
		this.img_urls = caseimgs;
	}

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public double getItemprice() {
		return itemprice;
	}

	public void setItemprice(double itemprice) {
		this.itemprice = itemprice;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDoctorname() {
		return doctorname;
	}

	public void setDoctorname(String doctorname) {
		this.doctorname = doctorname;
	}

	public Long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Long createtime) {
		this.createtime = createtime;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getIs_verify() {
		return is_verify;
	}

	public void setIs_verify(int is_verify) {
		this.is_verify = is_verify;
	}

	public double getOrderprice() {
		return orderprice;
	}

	public void setOrderprice(double orderprice) {
		this.orderprice = orderprice;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public int getViewcount() {
		return viewcount;
	}

	public void setViewcount(int viewcount) {
		this.viewcount = viewcount;
	}

	public int getThumbsupcount() {
		return thumbsupcount;
	}

	public void setThumbsupcount(int thumbsupcount) {
		this.thumbsupcount = thumbsupcount;
	}

	public boolean isThumbsupstatus() {
		return thumbsupstatus;
	}

	public void setThumbsupstatus(boolean thumbsupstatus) {
		this.thumbsupstatus = thumbsupstatus;
	}

	public List<CommentDataBean> getComments() {
		return comments;
	}

	public void setComments(List<CommentDataBean> comments) {
		this.comments = comments;
	}
}
