/*
 * Adds a MyInvitationDataBean payload to BaseJsonBean's status fields; data has no setter.
 */
package com.galratra.spreadbeauty.bean;

public class MyInvitationDataBaseBean extends BaseJsonBean{
	
	private static final long serialVersionUID = 1L;
	
	private MyInvitationDataBean data;

	public MyInvitationDataBean getData() {
		return data;
	}

	
	
}
