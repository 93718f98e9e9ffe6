/*
 * Adds to BaseJsonBean a getter-only list of UserAwardDataBean entries, null until filled.
 */
package com.galratra.spreadbeauty.bean;

import java.util.List;

/**
 * 
 * 获取用户的交易记录
 * 
 */
public class UserAwardListBaseBean extends BaseJsonBean {
	private List<UserAwardDataBean>  data;

	public List<UserAwardDataBean> getData() {
		return data;
	}

	
}
