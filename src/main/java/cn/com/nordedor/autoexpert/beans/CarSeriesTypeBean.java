package cn.com.nordedor.autoexpert.beans;

/**
 * 车系列表项：view_type 0 为子品牌标题，1 为车系
 */
public class CarSeriesTypeBean extends CarSeriesBean {

    private int view_type = 1;

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }
}
