/*
 * Here data is a bare list of CaseListDataBean rather than a wrapper object, and it has no setter.
 */
package com.galratra.spreadbeauty.bean;

import java.util.List;

public class DarenCasesDataBaseBean extends BaseJsonBean{

	private static final long serialVersionUID = 1L;

	private List<CaseListDataBean> data;

	public List<CaseListDataBean> getData() {
		return data;
	}
	
	
}
