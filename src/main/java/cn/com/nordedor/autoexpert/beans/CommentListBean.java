/*
 * Maps a comment-list response: data carries a count and a list of comment items, each with author
 * name, avatar, content and creation time.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 评论列表
 */
public class CommentListBean extends BaseJsonBean {

    private CommentDataBean data;

    public CommentDataBean getData() {
        return data;
    }

    public class CommentDataBean {
        /**
         * cnt is held apart from list, and nothing here ties it to the list's size.
         */
        private int cnt;
        private List<CommentItemBean> list;

        public int getCnt() {
            return cnt;
        }

        public List<CommentItemBean> getList() {
            return list;
        }
    }

    public class CommentItemBean {
        private String name;
        private String avatar;
        private String content;
        private String created_at;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
