/*
 * Parsed response of saving the user profile: data returns the nickname, avatar and the gender as
 * a string code, all read-only.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 完善用户资料返回
 */
public class UserInfoDataBeans extends BaseJsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public class DataBean {

        private String nick;
        private String avatar;
        private String gender; // 1 男，2 女

        public String getNick() {
            return nick;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGender() {
            return gender;
        }
    }
}
