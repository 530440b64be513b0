/*
 * Brand name with its list of series; read-only, with both fields null until filled.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 销售主页的品牌（SalerHomeBean.SalerBean.brands）
 */
public class BrandsBean {

    private String name;
    private List<SeriesBean> series;

    public String getName() {
        return name;
    }

    public List<SeriesBean> getSeries() {
        return series;
    }
}
