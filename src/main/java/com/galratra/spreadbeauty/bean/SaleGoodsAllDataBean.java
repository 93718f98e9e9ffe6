/*
 * Serializable container of two lists, activities and items, each starting empty so getters return
 * a list unless a setter stores null; the getters return the stored lists themselves, so edits
 * through them change this bean.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SaleGoodsAllDataBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<SaleGoodsDataBean> activities = new ArrayList<SaleGoodsDataBean>();
	private List<ItemDataBean2> items = new ArrayList<ItemDataBean2>();

	public List<SaleGoodsDataBean> getActivities() {
		return activities;
	}

	public void setActivities(List<SaleGoodsDataBean> activities) {
		this.activities = activities;
	}

	public List<ItemDataBean2> getItems() {
		return items;
	}

	public void setItems(List<ItemDataBean2> items) {
		this.items = items;
	}

}
