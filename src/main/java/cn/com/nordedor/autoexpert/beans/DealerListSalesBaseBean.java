/*
 * Gson response wrapper whose data is a list of DealerSalerInfoBean entries.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

public class DealerListSalesBaseBean extends BaseJsonBean {

    public List<DealerSalerInfoBean> getData() {
        return data;
    }

    private List<DealerSalerInfoBean> data;
}
