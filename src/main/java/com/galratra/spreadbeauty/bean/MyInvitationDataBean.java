/*
 * Wraps an invitation list of MyInvitationSubDataBean. The list starts null, and setInvitation
 * stores the given reference.
 */
package com.galratra.spreadbeauty.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyInvitationDataBean implements Serializable{

	private static final long serialVersionUID = -2571535384762956567L;

	
	private ArrayList<MyInvitationSubDataBean> invitation;

	public ArrayList<MyInvitationSubDataBean> getInvitation() {
		return invitation;
	}

	public void setInvitation(ArrayList<MyInvitationSubDataBean> invitation) {
		this.invitation = invitation;
	}
	
	
}
