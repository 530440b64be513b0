/*
 * Serializable list item with no fields besides serialVersionUID, so parsing it keeps no data.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

/**
 * 首页竞价状态列表项（HomeBean.HomeDataBean.lists），没有被读取的字段
 */
public class BargainStatusBean implements Serializable {

    private static final long serialVersionUID = -2718404624553157204L;
}
