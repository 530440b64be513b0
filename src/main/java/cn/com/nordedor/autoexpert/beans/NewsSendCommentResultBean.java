/*
 * Wraps the response to sending a news comment; its data is one entry of the comment type used by
 * InformationCommentsBean.
 */
package cn.com.nordedor.autoexpert.beans;

public class NewsSendCommentResultBean extends BaseJsonBean {

	private InformationCommentsBean.CommentsListBean data;

	public InformationCommentsBean.CommentsListBean getData() {
		return data;
	}

}
