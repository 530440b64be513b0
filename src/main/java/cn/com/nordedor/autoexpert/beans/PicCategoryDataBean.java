/*
 * Holds a picture category's name, its count as a string, and the pictures in it; it is
 * serializable, so serializing it also writes each CarPicItemBean in pics.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 车型图片分类
 */
public class PicCategoryDataBean implements Serializable {

    private static final long serialVersionUID = 7390581762211843605L;

    private String name;
    private String count;
    private List<CarPicItemBean> pics;

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public List<CarPicItemBean> getPics() {
        return pics;
    }
}
