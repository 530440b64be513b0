/*
 * Gson model for a promotions response whose data holds only the promotions list, without the
 * region and brand options of FavorListBaseBean.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;

public class FavorListBean extends BaseJsonBean {


    private FavorListDataBean data;

    public FavorListDataBean getData() {
        return data;
    }


    public class FavorListDataBean {
        private ArrayList<FavorListContentBean> promotions;

        public ArrayList<FavorListContentBean> getPromotions() {
            return promotions;
        }

        public void setPromotions(ArrayList<FavorListContentBean> promotions) {
            this.promotions = promotions;
        }
    }
}
