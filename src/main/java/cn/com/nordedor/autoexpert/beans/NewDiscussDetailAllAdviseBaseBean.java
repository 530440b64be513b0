/*
 * Gson wrapper whose data key holds a NewDiscussDetailAllAdviseBean, null when absent.
 */
package cn.com.nordedor.autoexpert.beans;

public class NewDiscussDetailAllAdviseBaseBean extends BaseJsonBean {

    private NewDiscussDetailAllAdviseBean data;

    public NewDiscussDetailAllAdviseBean getData() {
        return data;
    }
}
