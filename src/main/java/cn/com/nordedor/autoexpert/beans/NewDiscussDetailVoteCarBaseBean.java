/*
 * Gson wrapper whose data key holds a NewDiscussDetailVoteCarBean, null when absent.
 */
package cn.com.nordedor.autoexpert.beans;

public class NewDiscussDetailVoteCarBaseBean extends BaseJsonBean {

    private NewDiscussDetailVoteCarBean data;

    public NewDiscussDetailVoteCarBean getData() {
        return data;
    }
}
