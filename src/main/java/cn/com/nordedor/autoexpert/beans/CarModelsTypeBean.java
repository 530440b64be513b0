package cn.com.nordedor.autoexpert.beans;

/**
 * 车型列表项：view_type 0 为发动机分组标题，1 为车型
 */
public class CarModelsTypeBean extends CarModelsBean {

    private int view_type = 1;

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }
}
