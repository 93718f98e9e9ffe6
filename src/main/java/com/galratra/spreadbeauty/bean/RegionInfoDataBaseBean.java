/*
 * Adds to BaseJsonBean a getter-only list of RegionInfoDataBean entries, null until filled.
 */
package com.galratra.spreadbeauty.bean;

import java.util.List;

public class RegionInfoDataBaseBean extends BaseJsonBean {
	private static final long serialVersionUID = 1L;

	private List<RegionInfoDataBean> data;

	public List<RegionInfoDataBean> getData() {
		return data;
	}

}
