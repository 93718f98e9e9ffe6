package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * A chosen sub item: spid and its name.
 */
public class SPitemsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String spid;
	private String spname;

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getSpname() {
		return spname;
	}

	public void setSpname(String spname) {
		this.spname = spname;
	}
}
