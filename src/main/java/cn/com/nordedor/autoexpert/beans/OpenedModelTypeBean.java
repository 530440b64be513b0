/*
 * Tags an OpenedModelBean row for a mixed list: view_type 0 is a displacement header that uses
 * volume, and the default 1 is a model row.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 车型列表行：0 为排量分组标题，1（默认）为车型
 */
public class OpenedModelTypeBean extends OpenedModelBean {

    private int view_type = 1;
    private String volume;

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
}
