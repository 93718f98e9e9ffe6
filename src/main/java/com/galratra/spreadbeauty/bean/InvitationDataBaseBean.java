/*
 * Adds an InvitationDataBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class InvitationDataBaseBean extends BaseJsonBean{

	private static final long serialVersionUID = 1L;
	
	private InvitationDataBean data;

	public InvitationDataBean getData() {
		return data;
	}
}
