/*
 * Carries a login response: data holds an error code, the access token and the logged-in user, and
 * error code 1030 marks a QQ account not yet bound, per its comment. Both nested classes are inner
 * (non-static) classes, so each instance belongs to an enclosing LoginBean.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 登录返回
 */
public class LoginBean extends BaseJsonBean {

    private LoginDataBean data;

    public LoginDataBean getData() {
        return data;
    }

    public class LoginDataBean {

        private int error_code; // 1030：QQ 账号尚未绑定
        private TokenBean token;
        private LoggedUserBean user;

        public int getError_code() {
            return error_code;
        }

        public TokenBean getToken() {
            return token;
        }

        public LoggedUserBean getUser() {
            return user;
        }
    }

    /**
     * Wraps only the access_token string returned at login.
     */
    public class TokenBean {

        private String access_token;

        public String getAccess_token() {
            return access_token;
        }
    }
}
