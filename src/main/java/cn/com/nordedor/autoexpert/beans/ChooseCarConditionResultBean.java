/*
 * Gson model for the result of a filtered car search. Its data holds a page count, the matching
 * series and the conditions that were applied. Fields without SerializedName use their own names
 * as JSON keys, and price bounds stay strings as parsed.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChooseCarConditionResultBean extends BaseJsonBean {

    private ChooseCarConditionResultDataBean data;

    public ChooseCarConditionResultDataBean getData() {
        return data;
    }

    public class ChooseCarConditionResultDataBean {
        /**
         * The page count as sent; it is 0 when the key is absent.
         */
        private int pages;

        public int getPages() {
            return pages;
        }

        public ArrayList<SeriesBean> getSeries() {
            return series;
        }

        public ArrayList<FindConditionBean> getFindConditions() {
            return findConditions;
        }

        private ArrayList<SeriesBean> series;
        /**
         * This field has no SerializedName, so Gson reads it from the JSON key findConditions and
         * not from a snake_case key.
         */
        private ArrayList<FindConditionBean> findConditions;
    }

    public class SeriesBean {
        private String pic;
        private String url;
        private String name;
        @SerializedName("min_price")
        private String minPrice;
        @SerializedName("max_price")
        private String maxPrice;

        public String getSeriesId() {
            return seriesId;
        }

        @SerializedName("series_id")
        private String seriesId;
        /**
         * The field is not annotated and can be changed through setStar. It holds state set by
         * callers unless the JSON carries an isStar key.
         */
        private boolean isStar;

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public String getUrl() {
            return url;
        }

        public String getMinPrice() {
            return minPrice;
        }

        public String getMaxPrice() {
            return maxPrice;
        }

        public boolean isStar() {
            return isStar;
        }

        public void setStar(boolean star) {
            isStar = star;
        }
    }

    /**
     * One applied condition, given by its id, name and type.
     */
    public class FindConditionBean {
        private String id;
        private String name;
        private String type;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
