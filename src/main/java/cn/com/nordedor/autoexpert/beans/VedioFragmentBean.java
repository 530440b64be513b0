/*
 * Parsed video list of a series: data is a list of DataBean wrappers, each holding one DetailBean
 * with the video's id, URL, title, picture and two subtitle strings.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 车系视频列表返回
 */
public class VedioFragmentBean extends BaseJsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public class DataBean {

        private DetailBean detail;

        public DetailBean getDetail() {
            return detail;
        }

        /**
         * Nested inside DataBean, matching items whose fields sit under a detail object; readers
         * go through getDetail() first, which returns null when an item has no detail.
         */
        public class DetailBean {

            private String detail_id;
            private String detail_url;
            private String title;
            private String pic;
            private String left_sub_title;
            private String right_sub_title;

            public String getDetail_id() {
                return detail_id;
            }

            public String getDetail_url() {
                return detail_url;
            }

            public String getTitle() {
                return title;
            }

            public String getPic() {
                return pic;
            }

            public String getLeft_sub_title() {
                return left_sub_title;
            }

            public String getRight_sub_title() {
                return right_sub_title;
            }
        }
    }
}
