/*
 * Gson model for the promotions of one series. Its data holds a main list, a recommend_list, an
 * is_recommend flag and a title, each read from the JSON key of the same name.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;

public class FavorListFromSeriesBaseBean extends BaseJsonBean {
    private FavorListFromSeriesDataBean data;

    public FavorListFromSeriesDataBean getData() {
        return data;
    }


    public class FavorListFromSeriesDataBean {

        private ArrayList<FavorListContentBean> list;

        private ArrayList<FavorListContentBean> recommend_list;
        /**
         * Parsed as sent; nothing in this model ties it to whether list or recommend_list has
         * entries, and it is false when the key is absent.
         */
        private boolean is_recommend;

        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ArrayList<FavorListContentBean> getList() {
            return list;
        }

        public void setList(ArrayList<FavorListContentBean> list) {
            this.list = list;
        }

        public boolean isIs_recommend() {
            return is_recommend;
        }

        public void setIs_recommend(boolean is_recommend) {
            this.is_recommend = is_recommend;
        }

        public ArrayList<FavorListContentBean> getRecommend_list() {
            return recommend_list;
        }

        public void setRecommend_list(ArrayList<FavorListContentBean> recommend_list) {
            this.recommend_list = recommend_list;
        }

    }
}
