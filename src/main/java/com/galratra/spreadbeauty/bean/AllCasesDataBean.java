/*
 * Groups four lists (cases, items, hospitals and cities) into one Serializable payload, each with
 * its own getter and setter.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllCasesDataBean implements Serializable{
	
	private static final long serialVersionUID = 1697090450835206750L;

	
	/**
	 * Every list starts empty, so each getter returns a non-null list until a setter is passed
	 * null.
	 */
	private List<CaseListDataBean> cases = new ArrayList<CaseListDataBean>();
	
	private List<ItemDataBean> items = new ArrayList<ItemDataBean>();
	
	private List<HospitalListDataBean> hospitals = new ArrayList<HospitalListDataBean>();
	
	private List<CityListDataBean> cities = new ArrayList<CityListDataBean>();
	
	

	public List<CityListDataBean> getCities() {
		return cities;
	}

	/**
	 * Each setter stores the caller's list itself rather than a copy, so later changes to that
	 * list show through the getter.
	 */
	public void setCities(List<CityListDataBean> cities) {
		this.cities = cities;
	}
	
	

	public List<CaseListDataBean> getCases() {
		return cases;
	}

	public void setCases(List<CaseListDataBean> cases) {
		this.cases = cases;
	}

	public List<ItemDataBean> getItems() {
		return items;
	}

	public void setItems(List<ItemDataBean> items) {
		this.items = items;
	}

	public List<HospitalListDataBean> getHospitals() {
		return hospitals;
	}

	public void setHospitals(List<HospitalListDataBean> hospitals) {
		this.hospitals = hospitals;
	}
	
	
	
	
}
