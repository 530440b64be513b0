/*
 * Wraps one MyAccountBean as the data payload of a BaseJsonBean response.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 我的账户返回
 */
public class MyAccountBaseBean extends BaseJsonBean {

    private MyAccountBean data;

    public MyAccountBean getData() {
        return data;
    }
}
