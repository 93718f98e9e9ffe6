/*
 * Adds a read-only SaleGoodsAllDataBean payload, data, to BaseJsonBean.
 */
package com.galratra.spreadbeauty.bean;

/**
 * 
 * 优惠活动 和item的 base类
 */
public class SaleGoodsDataBaseBean extends BaseJsonBean {
	private SaleGoodsAllDataBean data;

	public SaleGoodsAllDataBean getData() {
		return data;
	}

}
