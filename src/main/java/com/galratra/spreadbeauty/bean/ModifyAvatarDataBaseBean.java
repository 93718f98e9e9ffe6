package com.galratra.spreadbeauty.bean;

/**
 * Response wrapper of the avatar upload; data holds the new avatar url.
 */
public class ModifyAvatarDataBaseBean extends BaseJsonBean {

	private AvatarDataBean data;

	public AvatarDataBean getData() {
		return data;
	}

	/**
	 * The uploaded avatar's url.
	 */
	public static class AvatarDataBean {

		private String avatar;

		public String getAvatar() {
			return avatar;
		}
	}
}
