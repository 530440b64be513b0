/*
 * Holds the search-page response: data groups two ad banners, a hot-series list, a search-history
 * list and a carousel list. The classes expose getters only, so values arrive through
 * deserialization rather than through setters, and keys missing from the payload leave the
 * matching field null.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InformationSearchListBaseBean extends BaseJsonBean {
    private SearchListDataBean data;

    public SearchListDataBean getData() {
        return data;
    }

    public class SearchListDataBean {
        private AdBanner ad;
        /**
         * Maps the payload key ad_2; the unannotated fields use their own names as keys.
         */
        @SerializedName("ad_2")
        private AdBanner ad2;
        /**
         * Any of these lists may be null, so check before iterating.
         */
        private List<HotSeriesBean> hot;
        private List<HistoryDataBean> history;
        private List<CarouselDataBean> carousel;

        public AdBanner getAd() {
            return ad;
        }

        public List<HotSeriesBean> getHot() {
            return hot;
        }

        public List<HistoryDataBean> getHistory() {
            return history;
        }

        public List<CarouselDataBean> getCarousel() {
            return carousel;
        }

        public AdBanner getAd2() {
            return ad2;
        }
    }

    /**
     * user_id and session_id keep their snake-case spelling because the field names are the JSON
     * keys; renaming them breaks the mapping.
     */
    public class HistoryDataBean {
        private String id;
        private String key;
        private String type;
        private String user_id;
        private String session_id;

        public String getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getSession_id() {
            return session_id;
        }
    }

    public class CarouselDataBean {
        private String id;
        private String type;
        private String title;
        private String desc;
        private String pic;
        private String level;
        private String status;
        /**
         * Every carousel value, including subscribe_cnt, is a String; callers needing a number
         * must parse it themselves.
         */
        private String subscribe_cnt;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getPic() {
            return pic;
        }

        public String getLevel() {
            return level;
        }

        public String getStatus() {
            return status;
        }

        public String getSubscribe_cnt() {
            return subscribe_cnt;
        }
    }
}
