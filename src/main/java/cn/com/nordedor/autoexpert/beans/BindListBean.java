/*
 * Response holder for third-party account bindings: for each of two login types, data carries a
 * login field and a display name.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 第三方账号绑定列表
 */
public class BindListBean extends BaseJsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Non-static inner class; all four fields are strings, so any flag meaning in the login fields
     * is left to callers to parse.
     */
    public class DataBean {
        private String qq_login;
        private String qq_name;
        private String wx_login;
        private String wx_name;

        public String getQq_login() {
            return qq_login;
        }

        public String getQq_name() {
            return qq_name;
        }

        public String getWx_login() {
            return wx_login;
        }

        public String getWx_name() {
            return wx_name;
        }
    }
}
