package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

/**
 * A chosen main item: pid and its name.
 */
public class PitemsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pid;
	private String pname;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}
}
