/*
 * Wraps a response whose data carries review_cnt, kept as a string as sent; the setter lets code
 * update it.
 */
package cn.com.nordedor.autoexpert.beans;

public class ReputationCommentBaseBean extends BaseJsonBean {

	private ReputationCommentBean data;

	public ReputationCommentBean getData() {
		return data;
	}

	public class ReputationCommentBean {

		private String review_cnt;

		public String getReview_cnt() {
			return review_cnt;
		}

		public void setReview_cnt(String review_cnt) {
			this.review_cnt = review_cnt;
		}
	}
}
