/*
 * Maps the detail of a comment notice: data holds a comment, a reply_comment that pairs another
 * comment with a news item, and a list of replies typed by NewsCommentDetailBean. Gson binds JSON
 * keys to field names, so renaming an unannotated field changes which key it reads. Only the like
 * count and the like flag can be changed after parsing, which lets a screen update like state in
 * place.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 评论通知详情：被回复的评论、所属资讯及回复列表
 */
public class CommentNoticeDetailBean extends BaseJsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public class DataBean {
        private CommentBean comment;
        private ReplyCommentBean reply_comment;
        /**
         * Reuses the reply type nested in NewsCommentDetailBean, so changes to that type change
         * how this list is parsed.
         */
        private List<NewsCommentDetailBean.DataBean.RepliesBean> list;

        public CommentBean getComment() {
            return comment;
        }

        public ReplyCommentBean getReply_comment() {
            return reply_comment;
        }

        public List<NewsCommentDetailBean.DataBean.RepliesBean> getList() {
            return list;
        }

        public class CommentBean {
            private int id;
            private String content;
            private String created_at;
            /**
             * like_cnt is a string, so bumping it after a like toggle means parsing it, changing
             * the number and writing it back through setLike_cnt.
             */
            private String like_cnt;
            private boolean is_like;
            private boolean deleted;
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

            public void setLike_cnt(String like_cnt) {
                this.like_cnt = like_cnt;
            }

            public boolean is_like() {
                return is_like;
            }

            public void setIs_like(boolean is_like) {
                this.is_like = is_like;
            }

            public boolean isDeleted() {
                return deleted;
            }

            public InformationCommentsBean.UserBean getUser() {
                return user;
            }
        }

        public class ReplyCommentBean {
            /**
             * Reuses CommentBean, so the same fields, including the mutable like state, apply to
             * this nested comment.
             */
            private CommentBean comment;
            private NewsBean news;

            public CommentBean getComment() {
                return comment;
            }

            public NewsBean getNews() {
                return news;
            }
        }

        public class NewsBean {
            private String new_id;
            private String title;
            private String url;
            private String share_src;
            /**
             * Maps the JSON key mina_path onto the camel-case field; without the annotation Gson
             * would look for a key named minaPath.
             */
            @SerializedName("mina_path")
            private String minaPath;

            public String getNew_id() {
                return new_id;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public String getShare_src() {
                return share_src;
            }

            public String getMinaPath() {
                return minaPath;
            }
        }
    }
}
