package com.galratra.spreadbeauty.bean;

import java.util.List;

/**
 * The banks offered in the queue form.
 */
public class BankInfoDataBean {

	private List<String> bank_list;

	public List<String> getBank_list() {
		return bank_list;
	}
}
