/*
 * Wraps a response whose data holds a total amount and a list of entries, each with a title, an
 * amount and a time.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 余额、返款、赠送现金：金额及收支记录
 */
public class CashRecordsBaseBean extends BaseJsonBean {
    /**
     * Only getters exist here and in the nested classes, so this API is read-only; amounts and
     * times stay strings as received.
     */
    private CashRecordsBean data;

    public CashRecordsBean getData() {
        return data;
    }

    public class CashRecordsBean {
        private String amount;
        private List<CashRecord> list;

        public String getAmount() {
            return amount;
        }

        public List<CashRecord> getList() {
            return list;
        }
    }

    public class CashRecord {
        private String title;
        private String amount;
        private String time;

        public String getTitle() {
            return title;
        }

        public String getAmount() {
            return amount;
        }

        public String getTime() {
            return time;
        }
    }
}
