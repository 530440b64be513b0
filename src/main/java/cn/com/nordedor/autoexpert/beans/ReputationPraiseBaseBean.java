/*
 * Adds to BaseJsonBean a data object whose only value is like_cnt. like_cnt is kept as a String,
 * so it reads null until assigned and must be parsed before any counting.
 */
package cn.com.nordedor.autoexpert.beans;

public class ReputationPraiseBaseBean extends BaseJsonBean {
    private ReputationPraiseBean data;
    public ReputationPraiseBean getData() {
        return data;
    }
    public class ReputationPraiseBean {
        private String like_cnt;//点赞数

        public String getLike_cnt() {
            return like_cnt;
        }

        public void setLike_cnt(String like_cnt) {
            this.like_cnt = like_cnt;
        }
    }
}
