package cn.com.nordedor.autoexpert.data;

import java.io.Serializable;

/**
 * 表情：id 为图片文件名（不含 .png）
 */
public class EmoticonItemData implements Serializable {

    private static final long serialVersionUID = -7049021736301880342L;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
