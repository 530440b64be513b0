/*
 * Serializable coupon summary: whether coupons are available, and how many.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

public class CouponBean implements Serializable {
    /**
     * A fixed id keeps serialized instances readable for as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 328751082258587334L;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getCoupon_cnt() {
        return coupon_cnt;
    }

    public void setCoupon_cnt(int coupon_cnt) {
        this.coupon_cnt = coupon_cnt;
    }

    private  boolean available;

    private int coupon_cnt;


}
