/*
 * Gson response wrapper whose data is a list of DealerListBean entries.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

public class DealerListBaseBean extends BaseJsonBean {

    public List<DealerListBean> getData() {
        return data;
    }

    private List<DealerListBean> data;
}
