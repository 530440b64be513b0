/*
 * Response holder that wraps the list of selling intentions in data, so callers read
 * getData().getSelling_intention().
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 二手车购车意向
 */
public class BuyCarIntentionBean extends BaseJsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public class DataBean {
        private List<SellingIntentionBean> selling_intention;

        public List<SellingIntentionBean> getSelling_intention() {
            return selling_intention;
        }
    }
}
