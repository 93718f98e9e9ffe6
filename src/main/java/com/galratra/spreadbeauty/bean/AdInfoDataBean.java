/*
 * Holds an ad URL string, a long overtime and an int showtime, each passed through plain getters
 * and setters that do no checks.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

public class AdInfoDataBean  implements Serializable{

	private static final long serialVersionUID = 1L;

	private String adurl;

	public String getAdurl() {
		return adurl;
	}

	public void setAdurl(String adurl) {
		this.adurl = adurl;
	}

	public long getOvertime() {
		return overtime;
	}

	public void setOvertime(long overtime) {
		this.overtime = overtime;
	}

	/**
	 * Although it sits below its accessors, overtime is an ordinary field; like showtime, it reads
	 * 0 until its setter runs.
	 */
	private long overtime;
	
	private int showtime;
	
	

	public int getShowtime() {
		return showtime;
	}

	public void setShowtime(int showtime) {
		this.showtime = showtime;
	}

	
}
