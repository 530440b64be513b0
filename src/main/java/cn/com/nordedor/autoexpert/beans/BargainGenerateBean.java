/*
 * Serializable result of generating a bargain order. It holds the bargain amount, the model's
 * prices, the user's cash, the order id, the pay-button text type and notice, and a countdown in
 * seconds. It also holds the prepayment options with the selected type, the balance-payment notice
 * and a coupon. getPre_payment_selected_index converts the selected type into a position in
 * pre_payments.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class BargainGenerateBean implements Serializable {
	private static final long serialVersionUID = 6287656795909450260L;
	
	private double bargain_money;
	private BargainGenerateModelBean model;
	private double user_cashes;
	private String order_id;
	private int action; //支付按钮的文案类型
	private String notice_text; //支付按钮下的文字描述。
	private long notice_expired_seconds; //节省截止时间，单位为：秒
	private ArrayList<PrePaymentBean> pre_payments; //预支付方式。
	private int pre_payment_selected; //当前选中的预支付方式，对应预支付方式的type字段。
    private BargainOrderDataBean.PayNoticeBean pay_notice;  //余额支付时的说明

    private CouponBean coupon;
    
    
	public String getOrder_id() {
		return order_id;
	}

	public double getBargain_money() {
        return bargain_money;
    }

	public BargainGenerateModelBean getModel() {
        return model;
    }

    public double getUser_cashes() {
        return user_cashes;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public BargainOrderDataBean.PayNoticeBean getPay_notice() {
        return pay_notice;
    }

    public void setPay_notice(BargainOrderDataBean.PayNoticeBean pay_notice) {
        this.pay_notice = pay_notice;
    }

    public void setModel(BargainGenerateModelBean model) {
        this.model = model;
    }

    public void setBargain_money(double bargain_money) {
        this.bargain_money = bargain_money;
    }

    public void setUser_cashes(double user_cashes) {
        this.user_cashes = user_cashes;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getNotice_text() {
        return notice_text;
    }

    public void setNotice_text(String notice_text) {
        this.notice_text = notice_text;
    }

    public long getNotice_expired_seconds() {
        return notice_expired_seconds;
    }

    public void setNotice_expired_seconds(long notice_expired_seconds) {
        this.notice_expired_seconds = notice_expired_seconds;
    }

    public ArrayList<PrePaymentBean> getPre_payments() {
        return pre_payments;
    }

    public void setPre_payments(ArrayList<PrePaymentBean> pre_payments) {
        this.pre_payments = pre_payments;
    }

    public int getPre_payment_selected() {
        return pre_payment_selected;
    }

    public void setPre_payment_selected(int pre_payment_selected) {
        this.pre_payment_selected = pre_payment_selected;
    }

    //返回一个数组位置。
    public int getPre_payment_selected_index() {
        // The result starts at the last option and is then replaced by the first position whose
        // type equals pre_payment_selected. For types [1,2,3], selected 2 gives 1 and selected 9
        // gives 2; a null or empty list gives 0.
        int index = 0;
        if (pre_payments!=null && !pre_payments.isEmpty()) {
            index = pre_payments.size() - 1;
        }
        
        if (pre_payments != null) {
            for (int i = 0; i < pre_payments.size(); i++) {
                // The loop stops at the first match, so if two options share a type, the earlier
                // position wins.
                if (pre_payment_selected == pre_payments.get(i).getType()){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public CouponBean getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponBean coupon) {
        this.coupon = coupon;
    }
}
