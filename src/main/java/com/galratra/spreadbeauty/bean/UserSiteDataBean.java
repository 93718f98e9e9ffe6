package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * The user's postal address.
 */
public class UserSiteDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String pname;
	private String cname;
	private String sitestr;
	private String code;
	private String phone;

	public String getName() {
		return name;
	}

	public String getPname() {
		return pname;
	}

	public String getCname() {
		return cname;
	}

	public String getSitestr() {
		return sitestr;
	}

	public String getCode() {
		return code;
	}

	public String getPhone() {
		return phone;
	}
}
