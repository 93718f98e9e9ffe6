/*
 * Adds a read-only ReceiveMoneyDataBean payload, data, to BaseJsonBean.
 */
package com.galratra.spreadbeauty.bean;

/**
 * 
 * 获取提现信息和获取交易记录
 */
public class ReceiveMoneyDataBaseBean extends BaseJsonBean {
	private ReceiveMoneyDataBean data;

	public ReceiveMoneyDataBean getData() {
		return data;
	}

}
