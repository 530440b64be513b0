/*
 * Gson wrapper for a response whose data key is a JSON array of MyFollowCarItem entries.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

public class MyFollowCarBean extends BaseJsonBean {
    private List<MyFollowCarItem> data;

    public List<MyFollowCarItem> getData() {
        return data;
    }
}
