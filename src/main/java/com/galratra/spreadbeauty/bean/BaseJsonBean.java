/*
 * Holds the status that response wrappers share: a result flag, an error code and a message.
 * getErrcode reads error_code and getErrmsg reads message.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;

public class BaseJsonBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private boolean result;
	
	private int error_code;
	
	private String message;

	public boolean isResult() {
		return result;
	}


	public int getErrcode() {
		return error_code;
	}

	public String getErrmsg() {
		return message;
	}
	
}
