/*
 * Gson model for the response to a successful ask-price request. data unpacks into
 * AskPriceSuccessData, which gathers the status and four display texts, the tip lines, the city,
 * the series, the recommended cities, the recommended listings, the insurance info and an ad
 * banner. RecommendCity, Series and Recommend are nested value types that data refers to, and
 * Recommend in turn holds its own Series. All of the nested classes are Serializable, and apart
 * from four setters on the data class their fields can only be read through getters.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model
 */
public class AskPriceSuccessBean extends BaseJsonBean {
    private AskPriceSuccessData data;

    public AskPriceSuccessData getData() {
        return data;
    }
    
    
    // ================================================================
    public class RecommendCity implements Serializable {
        private static final long serialVersionUID = 4985339937252763769L;

        private String city_id = null;
        private String city_name = null;
        private String desc = null;

        public RecommendCity() {
            super();
        }

        public String getCity_id() {
            return city_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getDesc() {
            return desc;
        }

    }
    
    /**
     * Series summary (id, picture, name), used both by the data object and by each Recommend.
     */
    public class Series implements Serializable {
        private static final long serialVersionUID = 6337132547230164846L;

        private String id;
        private String pic;
        private String name;

        public Series() {
            super();
        }

        public String getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public String getName() {
            return name;
        }

    }
    
    /**
     * One recommended listing: full name, price, series, source id and URL, a login requirement
     * flag, the is_ad marker, and two lists of URL strings named exposure_url and click_url.
     */
    public class Recommend implements Serializable {
        private static final long serialVersionUID = 1595068406022982665L;

        private String id = null;
        private String full_name = null;
        private String price = null;
        private Series series;
        private String source_id = null;
        private String source_url = null;
        private boolean need_login = false;
        private int is_ad = 0; //是否为具有商业价值的商品。1为是，非1，否。
        private ArrayList<String> exposure_url;
        private ArrayList<String> click_url;

        public Recommend() {
            super();
        }

        public String getId() {
            return id;
        }

        public String getFull_name() {
            return full_name;
        }

        public String getPrice() {
            return price;
        }

        public Series getSeries() {
            return series;
        }

        public String getSource_id() {
            return source_id;
        }

        public String getSource_url() {
            return source_url;
        }

        public boolean isNeed_login() {
            return need_login;
        }
        
        public int getIs_ad() {
            return is_ad;
        }

        public ArrayList<String> getExposure_url() {
            return exposure_url;
        }

        public ArrayList<String> getClick_url() {
            return click_url;
        }

    }
    
    /**
     * Payload of the success response. show_node selects the node to display, and status together
     * with text_0 to text_3 carries the status texts. The ad banner is read from the JSON key
     * ad_banner.
     */
    public class AskPriceSuccessData implements Serializable {
        private static final long serialVersionUID = -9090376511021054705L;
        private List<ZdlhModelsBean> zdlh_models; //直达联合子车型
        private InsuranceBean insurance; //保险信息
        private int show_node; //显示哪个提报节点

        private String tip_red_desc = null;
        private String tip_desc = null;
        private String ask_price_id = null;
        private List<RecommendCity> recom_citys = null;
        private Series series = null;
        private String series_name; //车系名称
        private boolean is_push_xcar;
        private List<Recommend> recommends = null;

        private int status = 0;                 // 状态
        private String text_0 = null;
        private String text_1 = null;
        private String text_2 = null;
        private String text_3 = null;

        private String city_name = null;       // 城市信息
        private String city_id = null;

        //广告专用
        @SerializedName("ad_banner")
        private AdBanner adBanner;

        public AskPriceSuccessData() {
            super();
        }

        /**
         * Unlike most fields here, series_name, zdlh_models, show_node and insurance also have
         * setters, so callers can change them after parsing.
         */
        public String getSeries_name() {
            return series_name;
        }

        public void setSeries_name(String series_name) {
            this.series_name = series_name;
        }

        public List<ZdlhModelsBean> getZdlh_models() {
            return zdlh_models;
        }

        public void setZdlh_models(List<ZdlhModelsBean> zdlh_models) {
            this.zdlh_models = zdlh_models;
        }

        public int getShow_node() {
            return show_node;
        }

        public void setShow_node(int show_node) {
            this.show_node = show_node;
        }

        public InsuranceBean getInsurance() {
            return insurance;
        }

        public void setInsurance(InsuranceBean insurance) {
            this.insurance = insurance;
        }

        public String getTip_red_desc() {
            return tip_red_desc;
        }

        public String getTip_desc() {
            return tip_desc;
        }

        public String getAsk_price_id() {
            return ask_price_id;
        }

        public List<RecommendCity> getRecom_citys() {
            return recom_citys;
        }

        public Series getSeries() {
            return series;
        }

        /**
         * The getter keeps the field's underscore name rather than the usual bean form; Gson reads
         * fields directly, so the name matters only to callers.
         */
        public boolean is_push_xcar() {
            return is_push_xcar;
        }

        public List<Recommend> getRecommends() {
            return recommends;
        }

        public int getStatus() {
            return status;
        }

        public String getText_0() {
            return text_0;
        }

        public String getText_1() {
            return text_1;
        }

        public String getText_2() {
            return text_2;
        }

        public String getText_3() {
            return text_3;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getCity_id() {
            return city_id;
        }

        public AdBanner getAdBanner() {
            return adBanner;
        }
    }
}
