/*
 * Groups three lists (banner of AdBean, homead of HomeAdBean and cases of CaseListDataBean), each
 * starting empty until a setter replaces it.
 */
package com.galratra.spreadbeauty.bean;

import java.util.ArrayList;
import java.util.List;

public class IndexDataBean {
	
	private List<AdBean> banner = new ArrayList<AdBean>();
	
	private List<HomeAdBean> homead = new ArrayList<HomeAdBean>();
	
	private List<CaseListDataBean> cases = new ArrayList<CaseListDataBean>();

	/**
	 * The accessors for banner are named getBanner_urls and setBanner_urls, so bean-style
	 * introspection sees a banner_urls property rather than banner.
	 */
	public List<AdBean> getBanner_urls() {
		return banner;
	}

	public void setBanner_urls(List<AdBean> banner_urls) {
		this.banner = banner_urls;
	}

	public List<HomeAdBean> getHomead() {
		return homead;
	}

	public void setHomead(List<HomeAdBean> homead) {
		this.homead = homead;
	}

	public List<CaseListDataBean> getCases() {
		return cases;
	}

	public void setCases(List<CaseListDataBean> cases) {
		this.cases = cases;
	}
	
	
	
	
	
	
}
