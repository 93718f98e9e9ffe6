/*
 * Carries two int values, hascomment and hasnotice. Both are 0 until set, and the setters accept
 * any int.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

public class MessageBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int hascomment;
	
	private int hasnotice;

	public int getHascomment() {
		return hascomment;
	}

	public void setHascomment(int hascomment) {
		this.hascomment = hascomment;
	}

	public int getHasnotice() {
		return hasnotice;
	}

	public void setHasnotice(int hasnotice) {
		this.hasnotice = hasnotice;
	}
	
	

}
