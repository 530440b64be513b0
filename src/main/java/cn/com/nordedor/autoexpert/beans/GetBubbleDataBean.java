/*
 * Wraps one GetBubbleBean as data; with no setter, data stays null unless written directly.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 车息红点信息
 */
public class GetBubbleDataBean extends BaseJsonBean{
    private GetBubbleBean data;

    public GetBubbleBean getData() {
        return data;
    }
}
