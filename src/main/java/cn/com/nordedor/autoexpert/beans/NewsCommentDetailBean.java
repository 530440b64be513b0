/*
 * Models a news comment detail response: data holds the top comment, a page count and a list of
 * replies. CommentBean and RepliesBean have the same shape except that the comment's id is an int
 * and a reply's id is a String, and both reuse InformationCommentsBean.UserBean for the author. In
 * each class only like_cnt and is_like have setters, so a like toggle can update the count and the
 * state in place after parsing. RepliesBean is Serializable and CommentBean is not.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯评论详情（评论及其回复）返回
 */
public class NewsCommentDetailBean extends BaseJsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public class DataBean {

        private CommentBean comment;
        /**
         * pages is an int held beside replies; no paging logic lives in this class.
         */
        private int pages;
        private List<RepliesBean> replies;

        public CommentBean getComment() {
            return comment;
        }

        public int getPages() {
            return pages;
        }

        public List<RepliesBean> getReplies() {
            return replies;
        }

        public class CommentBean {

            private int id;
            private String content;
            private String created_at;
            private String like_cnt;
            private boolean is_like;
            private InformationCommentsBean.UserBean user;

            public int getId() {
                return id;
            }

            public String getContent() {
                return content;
            }

            public String getCreated_at() {
                return created_at;
            }

            public String getLike_cnt() {
                return like_cnt;
            }

            /**
             * like_cnt is text, so changing it by one means parsing, adjusting and writing the
             * text back; for example "12" becomes "13" after a like.
             */
            public void setLike_cnt(String like_cnt) {
                this.like_cnt = like_cnt;
            }

            public boolean is_like() {
                return is_like;
            }

            public void setIs_like(boolean is_like) {
                this.is_like = is_like;
            }

            public InformationCommentsBean.UserBean getUser() {
                return user;
            }
        }

        public class RepliesBean implements Serializable {

            /**
             * The fixed serialVersionUID must stay as it is, or replies serialized earlier can no
             * longer be read back.
             */
            private static final long serialVersionUID = 3904188216470512963L;

            private String id;
            private String content;
            private String created_at;
            private String like_cnt;
            private boolean is_like;
            private InformationCommentsBean.UserBean user;

            public String getId() {
                return id;
            }

            public String getContent() {
                return content;
            }

            public String getCreated_at() {
                return created_at;
            }

            public String getLike_cnt() {
                return like_cnt;
            }

            public void setLike_cnt(String like_cnt) {
                this.like_cnt = like_cnt;
            }

            public boolean is_like() {
                return is_like;
            }

            public void setIs_like(boolean is_like) {
                this.is_like = is_like;
            }

            public InformationCommentsBean.UserBean getUser() {
                return user;
            }
        }
    }
}
