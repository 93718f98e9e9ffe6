package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * The user's profile, kept inside LoginDataBean. points is text because it is shown as is.
 */
public class UserInfoDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String avatar;
	private String nick;
	private int sex;
	private String province;
	private String city;
	private String points;
	private String invitetip;
	private String idcard;
	private String bankname;
	private String bankno;
	private String realname;
	private String phone;
	private long birth;
	private UserSiteDataBean site;

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNick() {
		return nick;
	}

	public int getSex() {
		return sex;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getPoints() {
		return points;
	}

	public String getInvitetip() {
		return invitetip;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getBankno() {
		return bankno;
	}

	public void setBankno(String bankno) {
		this.bankno = bankno;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getBirth() {
		return birth;
	}

	public UserSiteDataBean getSite() {
		return site;
	}
}
