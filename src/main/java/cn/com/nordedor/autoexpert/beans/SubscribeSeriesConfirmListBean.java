/*
 * Adds to BaseJsonBean a data object holding a push flag and a list of SubscribeDataBean. Gson
 * annotations map the JSON keys is_push and news_type onto the Java fields.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubscribeSeriesConfirmListBean extends BaseJsonBean {

    private SeriesConfirmListBean data;

    public SeriesConfirmListBean getData() {
        return data;
    }

    public void setData(SeriesConfirmListBean data) {
        this.data = data;
    }

    public class SeriesConfirmListBean {
        @SerializedName("is_push")
        private int isPush;//是否接受推送 0:否, 1:是
        @SerializedName("news_type")
        private ArrayList<SubscribeDataBean> newsType;

        /**
         * Only exactly 1 reads as true, so a stored 0, 2 or -1 all give false.
         */
        public boolean isPush() {
            return 1 == isPush;
        }

        /**
         * Writes back only 1 or 0. A round trip setPush(isPush()) therefore turns a stored 2 into
         * 0.
         */
        public void setPush(boolean isPush) {
            if (isPush) {
                this.isPush = 1;
            } else {
                this.isPush = 0;
            }
        }

        public ArrayList<SubscribeDataBean> getNewsType() {
            return newsType;
        }

        public void setNewsType(ArrayList<SubscribeDataBean> newsType) {
            this.newsType = newsType;
        }
    }
}
