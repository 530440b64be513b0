/*
 * Response whose data is a single reply, reusing the RepliesBean type nested in
 * NewsCommentDetailBean.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

public class CommentReplyResultBean extends BaseJsonBean implements Serializable {

    public NewsCommentDetailBean.DataBean.RepliesBean getData() {
        return data;
    }

    public void setData(NewsCommentDetailBean.DataBean.RepliesBean data) {
        this.data = data;
    }

    NewsCommentDetailBean.DataBean.RepliesBean data;
}
