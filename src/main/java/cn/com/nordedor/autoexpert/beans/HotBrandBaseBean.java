package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 热门品牌
 */
public class HotBrandBaseBean extends BaseJsonBean {

    private List<HotBrandBean> data;

    public List<HotBrandBean> getData() {
        return data;
    }

    public class HotBrandBean {
        private String id;
        private String name;
        private String logo;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }
    }
}
