/*
 * Models the user's order list: data holds the orders, and each has a title, status text, creation
 * time and an optional detail URL. Because url can be empty, per its comment, it must be checked
 * before it is opened.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 我的订单列表
 */
public class MyOrderListBaseBean extends BaseJsonBean {
    private List<MyOrder> data;

    public List<MyOrder> getData() {
        return data;
    }

    public class MyOrder {
        private String title;
        private String status_desc;
        private String created_at;
        /** 订单详情页（H5或app链接），可为空 */
        private String url;

        public String getTitle() {
            return title;
        }

        public String getStatus_desc() {
            return status_desc;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getUrl() {
            return url;
        }
    }
}
