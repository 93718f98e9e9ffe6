/*
 * Bundles a token string, a login flag, a UserInfoDataBean, an AdInfoDataBean and a
 * VersionInfoDataBean into one Serializable object.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

public class LoginDataBean implements Serializable {

	private static final long serialVersionUID = -8046579887192364468L;

	private String token;
	
	/**
	 * login defaults to false, and the three nested beans stay null until their setters run, so
	 * code reading user_info, adinfo or versioninfo must allow for null.
	 */
	private boolean login;
	
	/**
	 * Nested beans are held by reference, so changes made through one holder show up in every
	 * holder.
	 */
	private UserInfoDataBean user_info;

	private AdInfoDataBean adinfo;
	
	private VersionInfoDataBean versioninfo;
	
	public VersionInfoDataBean getVersioninfo() {
		return versioninfo;
	}

	public void setVersioninfo(VersionInfoDataBean versioninfo) {
		this.versioninfo = versioninfo;
	}

	public AdInfoDataBean getAdinfo() {
		return adinfo;
	}

	public void setAdinfo(AdInfoDataBean adinfo) {
		this.adinfo = adinfo;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public UserInfoDataBean getUser_info() {
		return user_info;
	}

	public void setUser_info(UserInfoDataBean user_info) {
		this.user_info = user_info;
	}
	
	
}
