/*
 * Keeps two ordered lists of model ids for comparison: the models added, capped at the six most
 * recent, and those the user selected. The getters hand out the live lists, so callers change the
 * stored data directly. When the cap pushes a model off the front of the added list, it is also
 * removed from the selected list.
 */
package cn.com.nordedor.autoexpert.data;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型对比数据：加入对比的车型id列表和其中选中的车型id列表，
 * 由 SharedPreferencesManager 存取，SosocarApplication 持有。
 */
public class ContrastModelData {

    /** 加入对比的车型最多保留个数，超出时去掉最早加入的 */
    private static final int MAX_CONTRAST_COUNT = 6;

    private List<String> contrastModelIdList = new ArrayList<String>();
    private List<String> selectedModelIdList = new ArrayList<String>();

    /** 返回的是本对象持有的列表，修改后需调用 saveContrastModelData 保存 */
    public List<String> getContrastModelIdList() {
        return contrastModelIdList;
    }

    public List<String> getSelectedModelIdList() {
        return selectedModelIdList;
    }

    /** 对比车型id集，以","分隔，如 "12,34" */
    public String getContrastModelIdSet() {
        return StringUtils.join(contrastModelIdList, ",");
    }

    /** 添加到对比列表末尾（已存在则移到末尾），只保留最近的6个 */
    public void addContrastModelId(String contrastModelId) {
        if (StringUtils.isBlank(contrastModelId)) {
            return;
        }
        // Removing first means re-adding an id moves it to the end instead of storing it twice.
        contrastModelIdList.remove(contrastModelId);
        contrastModelIdList.add(contrastModelId);
        // With ids a to f stored, adding g makes seven; a is removed from the front and from the
        // selected list, leaving b to g.
        while (contrastModelIdList.size() > MAX_CONTRAST_COUNT) {
            selectedModelIdList.remove(contrastModelIdList.remove(0));
        }
    }

    public void removeContrastModelIdList(List<String> modelIdList) {
        // Only the added list changes; the selected list keeps these ids until
        // removeSelectedModelIdList is called.
        contrastModelIdList.removeAll(modelIdList);
    }

    public void addSelectedModelId(String selectedModelId) {
        // An id already present is ignored, so each id appears at most once here.
        if (!selectedModelIdList.contains(selectedModelId)) {
            selectedModelIdList.add(selectedModelId);
        }
    }

    public void removeSelectedModelId(String selectedModelId) {
        selectedModelIdList.remove(selectedModelId);
    }

    public void removeSelectedModelIdList(List<String> modelIdList) {
        selectedModelIdList.removeAll(modelIdList);
    }
}
