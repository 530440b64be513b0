/*
 * Response holder whose data is a list of dealers, each carrying name, address and category
 * strings that are read-only and default to null.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

public class AskDealerBean extends BaseJsonBean {

    private List<AskDealerDataBean> data;

    public List<AskDealerDataBean> getData() {
        return data;
    }

    /**
     * Non-static inner class: creating one by hand needs an enclosing AskDealerBean instance.
     */
    public class AskDealerDataBean {
        private String name;
        private String address;
        private String category;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getCategory() {
            return category;
        }
    }
}
