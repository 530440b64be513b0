/*
 * Gson wrapper whose data key holds a single NewDiscussDetailBean.
 */
package cn.com.nordedor.autoexpert.beans;

public class NewDiscussDetailBaseBean extends BaseJsonBean {

    private NewDiscussDetailBean data;

    public NewDiscussDetailBean getData() {
        return data;
    }
}
