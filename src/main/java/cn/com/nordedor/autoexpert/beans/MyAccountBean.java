/*
 * Holds the account's cash, model cash, gift cash and coupon values as strings, so any arithmetic
 * on them must parse them first. The class has no setters, so the values are only read here.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 我的账户
 */
public class MyAccountBean {

    private String cashes;
    private String model_cashes;
    private String gift_cashes;
    private String coupon;

    public String getCashes() {
        return cashes;
    }

    public String getModel_cashes() {
        return model_cashes;
    }

    public String getGift_cashes() {
        return gift_cashes;
    }

    public String getCoupon() {
        return coupon;
    }
}
