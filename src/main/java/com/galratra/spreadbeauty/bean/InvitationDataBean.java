package com.galratra.spreadbeauty.bean;

/**
 * The invite page: texts, own invite code, friend count, share info and the inviter (null when none).
 */
public class InvitationDataBean {

	private String msg1;
	private String msg2;
	private String msg3;
	private long invitecode;
	private int friendcount;
	private InvitationShareDataBean inviteshareinfo;
	private ParentInfoDataBean parentinfo;

	public String getMsg1() {
		return msg1;
	}

	public String getMsg2() {
		return msg2;
	}

	public String getMsg3() {
		return msg3;
	}

	public long getInvitecode() {
		return invitecode;
	}

	public int getFriendcount() {
		return friendcount;
	}

	public InvitationShareDataBean getInviteshareinfo() {
		return inviteshareinfo;
	}

	public ParentInfoDataBean getParentinfo() {
		return parentinfo;
	}

	/**
	 * The user who invited this user.
	 */
	public static class ParentInfoDataBean {

		private String avatar;
		private String nick;
		private String pinvitecode;

		public String getAvatar() {
			return avatar;
		}

		public String getNick() {
			return nick;
		}

		public String getPinvitecode() {
			return pinvitecode;
		}
	}
}
