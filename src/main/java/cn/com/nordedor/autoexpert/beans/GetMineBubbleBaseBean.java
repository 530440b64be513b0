/*
 * Wraps three parts in data: a GetBubbleBean of counters, a UserData of five string values, and a
 * ShareData with title, description and url text. All three holder classes are non-static inner
 * classes, so each instance is tied to an enclosing GetMineBubbleBaseBean and can only be created
 * through one, as in outer.new UserData().
 */
package cn.com.nordedor.autoexpert.beans;

public class GetMineBubbleBaseBean extends BaseJsonBean{
    /**
     * No setter exists, so getData can return null; callers need to check it before reading
     * bubble_data, user_data or share.
     */
    private GetMineBubbleBean data;

    public GetMineBubbleBean getData() {
        return data;
    }

    public class GetMineBubbleBean{
        private GetBubbleBean bubble_data;
        private UserData user_data;
        private ShareData share;

        public GetBubbleBean getBubble_data() {
            return bubble_data;
        }

        public void setBubble_data(GetBubbleBean bubble_data) {
            this.bubble_data = bubble_data;
        }

        public UserData getUser_data() {
            return user_data;
        }

        public void setUser_data(UserData user_data) {
            this.user_data = user_data;
        }

        public ShareData getShare() {
            return share;
        }

        public void setShare(ShareData share) {
            this.share = share;
        }
    }
    public class UserData {
        /**
         * The amount and the two counts are kept as strings, so any arithmetic needs parsing
         * first, with null or non-numeric text handled by the caller.
         */
        private String amount;
        private String order_cnt;
        private String discussion_cnt;
        private String birthday;
        private String appellation;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getOrder_cnt() {
            return order_cnt;
        }

        public void setOrder_cnt(String order_cnt) {
            this.order_cnt = order_cnt;
        }

        public String getDiscussion_cnt() {
            return discussion_cnt;
        }

        public void setDiscussion_cnt(String discussion_cnt) {
            this.discussion_cnt = discussion_cnt;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        /**
         * appellation is the only UserData field with a getter but no setter.
         */
        public String getAppellation() {
            return appellation;
        }
    }

    public class ShareData {
        private String title;
        private String desc;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
