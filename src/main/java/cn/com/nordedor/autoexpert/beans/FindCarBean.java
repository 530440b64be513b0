/*
 * Gson model for a car search count, where data holds num and a url; num is 0 when the key is
 * absent.
 */
package cn.com.nordedor.autoexpert.beans;

public class FindCarBean extends BaseJsonBean {

    private FindCarDataBean data;

    public FindCarDataBean getData() {
        return data;
    }

    public class FindCarDataBean {
        private int num;

        public int getNum() {
            return num;
        }

        public String getUrl() {
            return url;
        }

        private String url;
    }
}
