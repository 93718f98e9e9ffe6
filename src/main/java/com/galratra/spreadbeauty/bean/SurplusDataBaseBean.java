/*
 * Adds to BaseJsonBean a SurplusDataBean payload, data, and unlike the other wrappers here also
 * offers a setter for it.
 */
package com.galratra.spreadbeauty.bean;

/**
 * 
 * 查询剩余点数接口返回数据
 */
public class SurplusDataBaseBean extends BaseJsonBean {
	private static final long serialVersionUID = 1L;
	private SurplusDataBean data;

	public SurplusDataBean getData() {
		return data;
	}

	public void setData(SurplusDataBean data) {
		this.data = data;
	}

}
