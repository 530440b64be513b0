/*
 * Response holder for followed series: each entry has id, name, picture, sub-type id and a list of
 * titled type items, all read-only.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 关注的车系列表
 */
public class AttentionCarSeriesBean extends BaseJsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public class DataBean {
        private String id;
        private String name;
        private String pic;
        private String sub_type_id;
        /**
         * Nested two levels deep as non-static inner classes; each type item carries only its
         * title string.
         */
        private List<TypeDataBean> type_data;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public String getSub_type_id() {
            return sub_type_id;
        }

        public List<TypeDataBean> getType_data() {
            return type_data;
        }

        public class TypeDataBean {
            private String title;

            public String getTitle() {
                return title;
            }
        }
    }
}
