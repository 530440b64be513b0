package cn.com.nordedor.autoexpert.data;

import java.io.Serializable;
import java.util.List;

/**
 * 表情包：id 及其表情列表，交给 BargainChatEmoticonPackFragment 显示
 */
public class EmoticonPacketData implements Serializable {

    private static final long serialVersionUID = 2209512904153384772L;

    private String id;
    private List<EmoticonItemData> itemList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<EmoticonItemData> getItemList() {
        return itemList;
    }

    public void setItemList(List<EmoticonItemData> itemList) {
        this.itemList = itemList;
    }
}
