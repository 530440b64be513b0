/*
 * A selling-intention option as an id and a name; Serializable, so a chosen option can travel in
 * an Intent extra.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

/**
 * 卖车意向
 */
public class SellingIntentionBean implements Serializable {

    private static final long serialVersionUID = 3170422687053948021L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
