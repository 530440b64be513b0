/*
 * Holds the Gson-parsed response for car-selection filter conditions and turns it into checkable
 * filter groups. Each raw ConditionDataBean carries a type, a display name and a map from id to
 * name. getConditionsData builds one ConditionsDataBean per raw entry, with one unchecked
 * ConditionBean per map entry. It then walks init.typeList and checks each condition whose group
 * type equals a map key and whose id is in that key's id list. The result is rebuilt on every
 * call, so checks a caller sets on it are not kept in the parsed data.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ChooseCarConditionBean extends BaseJsonBean {

    /**
     * Payload read from the JSON key data; it stays null when the response has no such key.
     */
    private ChooseCarConditionDataBean data;

    public ChooseCarConditionDataBean getData() {
        return data;
    }

    public class ChooseCarConditionDataBean {
        /**
         * Passed through as parsed, unlike list, which getConditionsData reshapes into groups.
         */
        @SerializedName("default_list")
        private ArrayList<HomeBean.SelectCarMenuBean> defaultList;

        public initBean getInit() {
            return init;
        }

        public ArrayList<HomeBean.SelectCarMenuBean> getDefaultList() {
            return defaultList;
        }

        public ArrayList<ConditionDataBean> getList() {
            return list;
        }

        /**
         * Restore state read by getConditionsData to decide which conditions start checked.
         */
        private initBean init;
        /**
         * Raw filter groups; their order sets the order of the groups getConditionsData returns.
         */
        private ArrayList<ConditionDataBean> list;


        /**
         * Returns an empty list when list is null. Example: a group with type price and data {1:
         * low, 2: mid}, plus init.typeList [{price: [2]}], gives one group whose condition 2 is
         * checked and condition 1 unchecked.
         */
        public ArrayList<ConditionsDataBean> getConditionsData() {
            ArrayList<ConditionsDataBean> listData = new ArrayList<>();

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    ConditionsDataBean data = new ConditionsDataBean();
                    ConditionDataBean bean = list.get(i);
                    data.typeName = bean.name;
                    data.type = bean.type;
                    ArrayList<ConditionBean> tempList = new ArrayList<>();
                    // Conditions follow the map's key iteration order, and each copies the group
                    // type so a lone condition still carries it.
                    for (String key : bean.data.keySet()) {
                        ConditionBean temp = new ConditionBean();
                        temp.id = key;
                        temp.name = bean.data.get(key);
                        temp.type = bean.type;
                        temp.isChecked = false;
                        tempList.add(temp);
                    }
                    data.conditions = tempList;
                    listData.add(data);
                }
            }
            // 将恢复的数据选中
            if (init != null && init.typeList != null) {
                if (!init.typeList.isEmpty()) {
                    for (int i = 0; i < init.typeList.size(); i++) {
                        Map<String, ArrayList<String>> typeList = init.typeList.get(i);
                        for (String key : typeList.keySet()) {
                            // The list is cloned so that removing nulls leaves the parsed init
                            // data as it was. Nulls are dropped because StringUtils.equals treats
                            // two nulls as equal and would otherwise check a condition whose id is
                            // null.
                            ArrayList<String> idList = (ArrayList<String>) typeList.get(key).clone();
                            idList.removeAll(Collections.singleton(null));
                            if (idList != null) {
                                for (int j = 0; j < idList.size(); j++) {
                                    if (listData != null) {
                                        for (int k = 0; k < listData.size(); k++) {
                                            // A key may match several groups with the same type,
                                            // and every one of them is searched. Ids that match no
                                            // condition are ignored.
                                            if (StringUtils.equals(listData.get(k).type, key)) {
                                                if (listData.get(k).conditions != null) {
                                                    for (int l = 0; l < listData.get(k).conditions.size(); l++) {
                                                        if (StringUtils.equals(listData.get(k).conditions.get(l).id, idList.get(j))) {
                                                            listData.get(k).conditions.get(l).isChecked = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return listData;
        }
    }

    /**
     * One filter group as built by getConditionsData: a type code, a display name and its
     * conditions.
     */
    public class ConditionsDataBean {
        private String type;
        private String typeName;

        public String getTypeName() {
            return typeName;
        }

        public String getType() {
            return type;
        }

        public ArrayList<ConditionBean> getConditions() {
            return conditions;
        }

        private ArrayList<ConditionBean> conditions;

    }

    /**
     * One selectable option; setChecked lets callers toggle it after getConditionsData has set the
     * restored state.
     */
    public class ConditionBean {
        private String id;
        private String name;
        private String type;
        private boolean isChecked;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

    /**
     * A raw group as parsed, where data maps each condition id to its display name.
     */
    public class ConditionDataBean {

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public Map<String, String> getData() {
            return data;
        }

        private String name;
        private String type;
        private Map<String, String> data;

    }

    /**
     * The field height is read from the JSON key heigh and carResult from car_result. type_list
     * maps a filter type to the ids that getConditionsData checks.
     */
    public class initBean {
        private int low;
        @SerializedName("heigh")
        private int height;
        @SerializedName("car_result")
        private int carResult;

        public int getLow() {
            return low;
        }

        public int getHeight() {
            return height;
        }

        public int getCarResult() {
            return carResult;
        }

        public ArrayList<Map<String, ArrayList<String>>> getTypeList() {
            return typeList;
        }

        @SerializedName("type_list")
        private ArrayList<Map<String, ArrayList<String>>> typeList;

        public String getUrl() {
            return url;
        }

        private String url;
    }
}
