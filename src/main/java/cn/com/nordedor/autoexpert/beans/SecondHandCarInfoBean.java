/*
 * Parsed valuation result: data gives the model name, one price string for each of the three
 * condition grades and a list of FuturePriceBean points, each a month label with a float price.
 * The outer bean, DataBean and FuturePriceBean all implement Serializable; a nested type added
 * here must too, or writing the result fails with NotSerializableException.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 二手车估价返回（估价报告页通过 Intent 接收）
 */
public class SecondHandCarInfoBean extends BaseJsonBean implements Serializable {

    private static final long serialVersionUID = -808215923613207474L;

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public class DataBean implements Serializable {

        private static final long serialVersionUID = 1969301774450158362L;

        private String model_name;
        /**
         * The three current prices stay strings as received; nothing here parses or compares them.
         */
        private String high_prices; // 车况优秀
        private String good_prices; // 车况良好
        private String low_prices; // 车况一般
        /**
         * Points keep the order of the response; unlike the current prices, each price here is a
         * float.
         */
        private List<FuturePriceBean> future_prices;

        public String getModel_name() {
            return model_name;
        }

        public String getHigh_prices() {
            return high_prices;
        }

        public String getGood_prices() {
            return good_prices;
        }

        public String getLow_prices() {
            return low_prices;
        }

        public List<FuturePriceBean> getFuture_prices() {
            return future_prices;
        }
    }

    public class FuturePriceBean implements Serializable {

        private static final long serialVersionUID = -2746318005529340187L;

        private String month;
        private float price; // 万元

        public String getMonth() {
            return month;
        }

        public float getPrice() {
            return price;
        }
    }
}
