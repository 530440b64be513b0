/*
 * Gson model for a promotions response. Its data carries region and brand filter options plus
 * promotions as FavorListContentBean items. Regions and brands share RegionOrBrandBean, which
 * holds an id, a name and a default_show flag.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;

public class FavorListBaseBean extends BaseJsonBean {

    private FavorListDataBean data;

    public FavorListDataBean getData() {
        return data;
    }


    public class FavorListDataBean {
        public ArrayList<RegionOrBrandBean> getRegions() {
            return regions;
        }

        public void setRegions(ArrayList<RegionOrBrandBean> regions) {
            this.regions = regions;
        }

        public ArrayList<RegionOrBrandBean> getBrands() {
            return brands;
        }

        public void setBrands(ArrayList<RegionOrBrandBean> brands) {
            this.brands = brands;
        }

        private ArrayList<RegionOrBrandBean> regions;
        private ArrayList<RegionOrBrandBean> brands;
        /**
         * Uses the same item type that FavorListBean and FavorListFromSeriesBaseBean use for
         * promotions.
         */
        private ArrayList<FavorListContentBean> promotions;

        public ArrayList<FavorListContentBean> getPromotions() {
            return promotions;
        }

        public void setPromotions(ArrayList<FavorListContentBean> promotions) {
            this.promotions = promotions;
        }
    }


    /**
     * Used for both regions and brands, so any field added here appears in both lists.
     */
    public class RegionOrBrandBean {
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isDefault_show() {
            return default_show;
        }

        public void setDefault_show(boolean default_show) {
            this.default_show = default_show;
        }

        private String id;
        private String name;
        /**
         * Read from the default_show key; it is false when the key is absent.
         */
        private boolean default_show;
    }
}
