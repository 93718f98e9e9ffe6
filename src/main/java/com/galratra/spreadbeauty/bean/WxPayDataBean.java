package com.galratra.spreadbeauty.bean;

/**
 * The prepay order of a WeChat payment.
 */
public class WxPayDataBean {

	private String noncestr;
	private String prepay_id;
	private String timestamp;

	public String getNoncestr() {
		return noncestr;
	}

	public String getPrepay_id() {
		return prepay_id;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
