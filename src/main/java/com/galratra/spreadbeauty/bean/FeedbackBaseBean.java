/*
 * Wraps an OpinionBean under BaseJsonBean's status fields. The OpinionBean holds a question, a
 * reply and a list of opinions, all of them FeedbackBean.
 */
package com.galratra.spreadbeauty.bean;

import java.util.List;

public class FeedbackBaseBean extends BaseJsonBean {

	private OpinionBean data;

	public OpinionBean getData() {
		return data;
	}
	
	/**
	 * Because this is a non-static inner class, each OpinionBean needs an enclosing
	 * FeedbackBaseBean instance before it can be created.
	 */
	public class OpinionBean{
		private FeedbackBean question;
		private FeedbackBean reply;
		private List<FeedbackBean> opinion;
		public FeedbackBean getQuestion() {
			return question;
		}
		public void setQuestion(FeedbackBean question) {
			this.question = question;
		}
		public FeedbackBean getReply() {
			return reply;
		}
		public void setReply(FeedbackBean reply) {
			this.reply = reply;
		}
		public List<FeedbackBean> getOpinion() {
			return opinion;
		}
		public void setOpinion(List<FeedbackBean> opinion) {
			this.opinion = opinion;
		}
	}
	
}
