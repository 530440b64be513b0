/*
 * A mutable row for a brand-grouped series list: view_type 0 marks a brand header that uses
 * brandName, and the default 1 marks a series row that uses the other fields. It has
 * OpenedSeriesBean's fields plus view_type and brandName, and every field has a setter, so rows
 * can be built field by field, for example one header followed by that brand's series rows.
 */
package cn.com.nordedor.autoexpert.beans;

import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemDataBean;

import java.util.List;

/**
 * 车系列表行：0 为品牌分组标题，1（默认）为车系
 */
public class OpenedSeriesTypeBean {

    /**
     * The default is 1, so a row whose type is never set counts as a series row; only headers need
     * setView_type(0).
     */
    private int view_type = 1;
    private String brandName;
    private String id;
    private String name;
    private String pic;
    private String price;
    private boolean is_hot;
    private boolean is_promotion;
    private boolean is_ecar;
    /**
     * setBtn_list stores the list reference as given, so later changes to the caller's list show
     * through getBtn_list.
     */
    private List<AutoWeightItemDataBean> btn_list;

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isIs_hot() {
        return is_hot;
    }

    public void setIs_hot(boolean is_hot) {
        this.is_hot = is_hot;
    }

    public boolean isIs_promotion() {
        return is_promotion;
    }

    public void setIs_promotion(boolean is_promotion) {
        this.is_promotion = is_promotion;
    }

    public boolean is_ecar() {
        return is_ecar;
    }

    public void setIs_ecar(boolean is_ecar) {
        this.is_ecar = is_ecar;
    }

    public List<AutoWeightItemDataBean> getBtn_list() {
        return btn_list;
    }

    public void setBtn_list(List<AutoWeightItemDataBean> btn_list) {
        this.btn_list = btn_list;
    }
}
