/*
 * Wraps the exhibition list of ExhibitionDataBean. The list is not initialised, so getExhibition
 * returns null until setExhibition runs.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;
import java.util.List;

public class ExhibitionArrayDataBean implements Serializable{

	private static final long serialVersionUID = -670511025682498309L;

	private List<ExhibitionDataBean> exhibition;

	public List<ExhibitionDataBean> getExhibition() {
		return exhibition;
	}

	public void setExhibition(List<ExhibitionDataBean> exhibition) {
		this.exhibition = exhibition;
	}
	
	
}
