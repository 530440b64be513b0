/*
 * Maps a response whose data is a plain list of coupons, each with title, amount, description and
 * expiry time, all strings with getters only.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 优惠券列表
 */
public class CouponListBaseBean extends BaseJsonBean {
    private List<Coupon> data;

    public List<Coupon> getData() {
        return data;
    }

    public class Coupon {
        private String title;
        private String amount;
        private String desc;
        private String expire_time;

        public String getTitle() {
            return title;
        }

        public String getAmount() {
            return amount;
        }

        public String getDesc() {
            return desc;
        }

        public String getExpire_time() {
            return expire_time;
        }
    }
}
