/*
 * Adds a read-only WxPayDataBean payload, data, to BaseJsonBean.
 */
package com.galratra.spreadbeauty.bean;

/**
 * 
 * 微信支付接口返回
 */
public class WxPayDataBaseBean extends BaseJsonBean {
	private WxPayDataBean data;

	public WxPayDataBean getData() {
		return data;
	}
}
