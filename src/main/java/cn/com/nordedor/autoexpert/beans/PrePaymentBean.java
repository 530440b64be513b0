/*
 * Holds one int payment type for bidding prepayment; it is serializable and can only be read,
 * through getType.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

/**
 * 竞价预支付方式
 */
public class PrePaymentBean implements Serializable {

    private static final long serialVersionUID = 2318840675123981196L;

    private int type;

    public int getType() {
        return type;
    }
}
