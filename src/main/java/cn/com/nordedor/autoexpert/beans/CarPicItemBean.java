/*
 * Holds one model picture's small and large image addresses plus the share link and share title
 * for it.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

/**
 * 车型图片（PicCategoryDataBean.pics）
 */
public class CarPicItemBean implements Serializable {

    private static final long serialVersionUID = 6617470813352052208L;

    /**
     * The class has no setters, so these fields can only be filled from outside its own API.
     */
    private String smallpic;
    private String bigpic;
    private String share_url;
    private String share_title;

    public String getSmallpic() {
        return smallpic;
    }

    public String getBigpic() {
        return bigpic;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_title() {
        return share_title;
    }
}
