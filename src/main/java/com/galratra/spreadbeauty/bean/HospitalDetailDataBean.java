package com.galratra.spreadbeauty.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A hospital's detail. The cases and hospitalcomment lists also carry the paged answers
 * of the hospital cases and hospital comments calls.
 */
public class HospitalDetailDataBean {

	private String hid;
	private String name;
	private String avatar;
	private String qualification;
	private String address;
	private String contactor;
	private String tel;
	private String introduce;
	private List<String> introduceurls;
	private List<DoctorListDataBean> doctors;
	private List<SaleGoodsDataBean> activity;
	private List<CaseListDataBean> cases = new ArrayList<CaseListDataBean>();
	private List<HospitalCommentDataBean> hospitalcomment = new ArrayList<HospitalCommentDataBean>();

	public String getHid() {
		return hid;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getQualification() {
		return qualification;
	}

	public String getAddress() {
		return address;
	}

	public String getContactor() {
		return contactor;
	}

	public String getTel() {
		return tel;
	}

	public String getIntroduce() {
		return introduce;
	}

	public List<String> getIntroduceurls() {
		return introduceurls;
	}

	public List<DoctorListDataBean> getDoctors() {
		return doctors;
	}

	public List<SaleGoodsDataBean> getActivity() {
		return activity;
	}

	public List<CaseListDataBean> getCases() {
		return cases;
	}

	public List<HospitalCommentDataBean> getHospitalcomment() {
		return hospitalcomment;
	}

	/**
	 * One comment on a hospital.
	 */
	public static class HospitalCommentDataBean {

		private String hcid;
		private String uid;
		private String nick;
		private String avatar;
		private String content;
		private long createtime;

		public String getHcid() {
			return hcid;
		}

		public String getUid() {
			return uid;
		}

		public String getNick() {
			return nick;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getContent() {
			return content;
		}

		public long getCreatetime() {
			return createtime;
		}
	}
}
