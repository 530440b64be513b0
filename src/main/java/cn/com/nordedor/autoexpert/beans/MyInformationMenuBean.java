/*
 * Models the news channel menu response: data wraps select_list, a list of entries that each hold
 * a display name and a type string. Both nested classes are inner classes tied to an enclosing
 * MyInformationMenuBean.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 资讯频道菜单返回
 */
public class MyInformationMenuBean extends BaseJsonBean {

    private MyInformationMenuDataBean data;

    public MyInformationMenuDataBean getData() {
        return data;
    }

    public class MyInformationMenuDataBean {

        private List<SelectBean> select_list;

        public List<SelectBean> getSelect_list() {
            return select_list;
        }
    }

    public class SelectBean {

        private String name;
        private String type;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
