/*
 * Pairs adurl with redirecturl as plain strings. Each is null until set, and the setters do no
 * checks.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

public class HomeAdBean implements Serializable{

	private String adurl;
	
	private String redirecturl;

	public String getAdurl() {
		return adurl;
	}

	public void setAdurl(String adurl) {
		this.adurl = adurl;
	}

	public String getRedirecturl() {
		return redirecturl;
	}

	public void setRedirecturl(String redirecturl) {
		this.redirecturl = redirecturl;
	}
	
	
}
