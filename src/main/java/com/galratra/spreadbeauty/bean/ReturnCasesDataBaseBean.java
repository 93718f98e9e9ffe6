/*
 * Adds to BaseJsonBean a data field that is directly a list of CaseListDataBean, getter-only.
 */
package com.galratra.spreadbeauty.bean;

import java.util.List;

/**
 *
 * 备注：data 直接为list
 */
public class ReturnCasesDataBaseBean extends BaseJsonBean {
	private static final long serialVersionUID = 1L;

	private List<CaseListDataBean> data;

	public List<CaseListDataBean> getData() {
		return data;
	}

}
