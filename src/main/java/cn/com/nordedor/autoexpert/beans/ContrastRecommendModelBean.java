/*
 * Gson model whose data is a bare list of recommended ContrastItemBean rows.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

public class ContrastRecommendModelBean extends BaseJsonBean {

    private List<ContrastItemBean> data;

    public List<ContrastItemBean> getData() {
        return data;
    }

    public void setData(List<ContrastItemBean> data) {
        this.data = data;
    }
}
