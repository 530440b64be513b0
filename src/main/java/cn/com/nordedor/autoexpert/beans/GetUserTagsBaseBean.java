/*
 * Wraps a list of UserTagsBean as data; the getter returns the stored list itself, which may be
 * null.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;

public class GetUserTagsBaseBean extends BaseJsonBean{
    private ArrayList<UserTagsBean> data;

    public ArrayList<UserTagsBean> getData() {
        return data;
    }
}
