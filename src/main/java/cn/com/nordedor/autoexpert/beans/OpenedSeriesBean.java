/*
 * Holds an opened car series with its picture, price, brand, hot, promotion and new-energy flags,
 * and a list of buttons. Search history saves instances in serialized form, per its comment, so
 * changing the fixed serialVersionUID or a field's type can stop saved history from loading.
 * Serializing an instance also serializes btn_list and its elements, so those elements must be
 * serializable when present.
 */
package cn.com.nordedor.autoexpert.beans;

import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemDataBean;

import java.io.Serializable;
import java.util.List;

/**
 * 已开通车系（车系搜索的历史记录会序列化保存）
 */
public class OpenedSeriesBean implements Serializable {

    private static final long serialVersionUID = -2205840951283479618L;

    private String id;
    private String name;
    private String pic;
    private String price;
    private String brand_name;
    private boolean is_hot;
    private boolean is_promotion;
    private boolean is_ecar; // 是否新能源
    private List<AutoWeightItemDataBean> btn_list;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getPrice() {
        return price;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public boolean isIs_hot() {
        return is_hot;
    }

    public boolean isIs_promotion() {
        return is_promotion;
    }

    public boolean is_ecar() {
        return is_ecar;
    }

    public List<AutoWeightItemDataBean> getBtn_list() {
        return btn_list;
    }
}
