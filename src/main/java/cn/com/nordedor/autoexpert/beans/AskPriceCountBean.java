/*
 * Gson model for a response whose data carries the ask-price count as a string, exactly as
 * received.
 */
package cn.com.nordedor.autoexpert.beans;

public class AskPriceCountBean extends BaseJsonBean {

    private AskPriceCountDataBean data;

    public AskPriceCountDataBean getData() {
        return data;
    }

    public class AskPriceCountDataBean {
        private String ask_price_cnt;

        public String getAsk_price_cnt() {
            return ask_price_cnt;
        }
    }
}
