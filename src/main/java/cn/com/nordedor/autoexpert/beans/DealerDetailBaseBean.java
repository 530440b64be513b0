/*
 * Maps one dealer's detail response: name, address, coordinates and three flags, read through
 * getters only.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 经销商详情（地图页）
 */
public class DealerDetailBaseBean extends BaseJsonBean {

    private DealerDetailDataBean data;

    public DealerDetailDataBean getData() {
        return data;
    }

    public class DealerDetailDataBean {
        private String name;
        private String address;
        /**
         * Longitude and latitude are strings, so placing the dealer on a map needs them parsed to
         * numbers first, and an empty or malformed value fails at that parse.
         */
        private String lon;
        private String lat;
        private boolean is_service;
        private boolean is_star;
        private boolean vip;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getLon() {
            return lon;
        }

        public String getLat() {
            return lat;
        }

        public boolean isIs_service() {
            return is_service;
        }

        public boolean isIs_star() {
            return is_star;
        }

        public boolean isVip() {
            return vip;
        }
    }
}
