/*
 * Maps the series home page response. data gathers the series header (banner pictures, ads,
 * picture count, follow total), the guidance and dealer prices, model years, models grouped by
 * volume, promotions, quick-menu buttons, a news summary, an overall reputation and share details.
 * Gson binds each field to the JSON key of the same name unless @SerializedName gives another, so
 * renaming an unannotated field silently stops it from being filled. The only setters are on
 * PromotionsBean, ModelBean and SeriesMenuBean; everything else is read-only after parsing.
 */
package cn.com.nordedor.autoexpert.beans;

import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemDataBean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车系主页
 */
public class GetSeriesBean extends BaseJsonBean {

    private GetSeriesDataBean data;

    public GetSeriesDataBean getData() {
        return data;
    }

    /**
     * All fields are read-only; lists such as models or promotions stay null when the response
     * omits them, so callers check before iterating.
     */
    public class GetSeriesDataBean {
        private SeriesInfoBean series;
        /**
         * Prices are strings, shown as received; nothing here parses or checks them.
         */
        private String guidance_price;
        private String dealer_price;
        /**
         * years is a plain list of strings kept apart from models, so nothing here links a year
         * entry to the models of that year; each ModelBean carries its own year.
         */
        private List<String> years;
        /**
         * Each ModelsBean groups the models sharing one volume value, so the model list is two
         * levels deep: volume group, then models.
         */
        private List<ModelsBean> models;
        private List<PromotionsBean> promotions;
        /**
         * The element type is declared on GetSeriesBean itself, not inside this class, so it is
         * referenced as GetSeriesBean.SeriesMenuBean.
         */
        private List<SeriesMenuBean> series_menu_lists;
        private SeriesNewsBean series_news;
        /**
         * Binds the JSON key overall_reputation to the camel-case field name.
         */
        @SerializedName("overall_reputation")
        private OverallReputationBean overallReputation;
        /**
         * Share details reuse ModelInfoBean.ShareDetailBean, so that type decides which share keys
         * are parsed.
         */
        private ModelInfoBean.ShareDetailBean share;

        public SeriesInfoBean getSeries() {
            return series;
        }

        public String getGuidance_price() {
            return guidance_price;
        }

        public String getDealer_price() {
            return dealer_price;
        }

        public List<String> getYears() {
            return years;
        }

        public List<ModelsBean> getModels() {
            return models;
        }

        public List<PromotionsBean> getPromotions() {
            return promotions;
        }

        public List<SeriesMenuBean> getSeries_menu_lists() {
            return series_menu_lists;
        }

        public SeriesNewsBean getSeries_news() {
            return series_news;
        }

        public OverallReputationBean getOverallReputation() {
            return overallReputation;
        }

        public ModelInfoBean.ShareDetailBean getShare() {
            return share;
        }

        public class SeriesInfoBean {
            /**
             * pic and ad_list share PicBean, so banner pictures and ads are parsed the same way
             * and told apart only by type.
             */
            private List<PicBean> pic;
            private List<PicBean> ad_list;
            private String series_pic;
            /**
             * pic_cnt is a string count, so arithmetic on it needs parsing.
             */
            private String pic_cnt;
            /** banner 切换间隔，毫秒 */
            @SerializedName("time_interval")
            private int timeInterval;
            /**
             * total_follow is an int and reads 0 when absent.
             */
            private int total_follow;

            public List<PicBean> getPic() {
                return pic;
            }

            public List<PicBean> getAd_list() {
                return ad_list;
            }

            public String getSeries_pic() {
                return series_pic;
            }

            public String getPic_cnt() {
                return pic_cnt;
            }

            public int getTimeInterval() {
                return timeInterval;
            }

            public int getTotal_follow() {
                return total_follow;
            }
        }

        /** banner 图片项：type 1 优惠（按 id 对应 promotions），2 车系图片，3 广告 */
        public class PicBean {
            private String id;
            private int type;
            private String pic;
            private String source_id;
            private String source_url;
            private boolean need_login;
            /**
             * exposure_url and click_url have the same ArrayList types as PromotionsBean's
             * setters, so a converting caller can pass these lists over as they are; passing one
             * through a setter shares the list rather than copying it.
             */
            private ArrayList<String> exposure_url;
            private ArrayList<String> click_url;

            public String getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public String getPic() {
                return pic;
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

            public ArrayList<String> getExposure_url() {
                return exposure_url;
            }

            public ArrayList<String> getClick_url() {
                return click_url;
            }
        }

        /** 优惠活动，也用作 banner 页数据（由 PicBean 转换） */
        public class PromotionsBean {
            /**
             * id has no setter, and neither do title, url, content or dealer, so an instance built
             * in code and filled through the setters leaves them null; only parsed instances carry
             * them.
             */
            private String id;
            private int type;
            private String title;
            private String img_url;
            private String url;
            private String content;
            /**
             * car_series and series_id have setters, so a caller can attach these values to a
             * converted banner page; PicBean has no such fields to copy from.
             */
            private String car_series;
            private String series_id;
            private String source_id;
            private String source_url;
            private boolean need_login;
            private ArrayList<String> exposure_url;
            private ArrayList<String> click_url;
            /**
             * The nested dealer type holds id, name, category and address as strings and has no
             * trust flag.
             */
            private DealerBean dealer;

            public String getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public String getImg_url() {
                return img_url;
            }

            public void setImg_url(String img_url) {
                this.img_url = img_url;
            }

            public String getUrl() {
                return url;
            }

            public String getContent() {
                return content;
            }

            public String getCar_series() {
                return car_series;
            }

            public void setCar_series(String car_series) {
                this.car_series = car_series;
            }

            public String getSeries_id() {
                return series_id;
            }

            public void setSeries_id(String series_id) {
                this.series_id = series_id;
            }

            public String getSource_id() {
                return source_id;
            }

            public void setSource_id(String source_id) {
                this.source_id = source_id;
            }

            public String getSource_url() {
                return source_url;
            }

            public void setSource_url(String source_url) {
                this.source_url = source_url;
            }

            public boolean isNeed_login() {
                return need_login;
            }

            public void setNeed_login(boolean need_login) {
                this.need_login = need_login;
            }

            public ArrayList<String> getExposure_url() {
                return exposure_url;
            }

            public void setExposure_url(ArrayList<String> exposure_url) {
                this.exposure_url = exposure_url;
            }

            public ArrayList<String> getClick_url() {
                return click_url;
            }

            public void setClick_url(ArrayList<String> click_url) {
                this.click_url = click_url;
            }

            public DealerBean getDealer() {
                return dealer;
            }

            public class DealerBean {
                private String id;
                private String name;
                private String category;
                private String address;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getCategory() {
                    return category;
                }

                public String getAddress() {
                    return address;
                }
            }
        }

        /** 同一排量的车型 */
        public class ModelsBean {
            /**
             * volume is the grouping key as received, a string; the models under it are in list.
             */
            private String volume;
            private List<ModelBean> list;

            public String getVolume() {
                return volume;
            }

            public List<ModelBean> getList() {
                return list;
            }

            /** 车型；随 Intent "models_bean" 传递 */
            public class ModelBean implements Serializable {

                /**
                 * Fixed so a ModelBean passed through an Intent stays readable across builds;
                 * changing it breaks deserializing forms written with the old value.
                 */
                private static final long serialVersionUID = 1520738117470356254L;

                private String id;
                private String name;
                private String year;
                /**
                 * price and dealer_avg_price are strings, while hot_degree is a float and mark an
                 * int, both 0 when absent.
                 */
                private String price;
                private String dealer_avg_price;
                private String transmission;
                private String drive_way;
                private float hot_degree;
                private int mark;
                /**
                 * is_follow is the only settable field of a model, so toggling follow on a list
                 * item can update it in place without parsing again.
                 */
                private boolean is_follow;
                /**
                 * btn_list elements use AutoWeightItemDataBean from the horizontallistview widget
                 * package.
                 */
                private List<AutoWeightItemDataBean> btn_list;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getYear() {
                    return year;
                }

                public String getPrice() {
                    return price;
                }

                public String getDealer_avg_price() {
                    return dealer_avg_price;
                }

                public String getTransmission() {
                    return transmission;
                }

                public String getDrive_way() {
                    return drive_way;
                }

                public float getHot_degree() {
                    return hot_degree;
                }

                public int getMark() {
                    return mark;
                }

                public boolean isIs_follow() {
                    return is_follow;
                }

                public void setIs_follow(boolean is_follow) {
                    this.is_follow = is_follow;
                }

                public List<AutoWeightItemDataBean> getBtn_list() {
                    return btn_list;
                }
            }
        }

        public class SeriesNewsBean {
            private String title;
            /**
             * cnt is a string, so any numeric use needs parsing.
             */
            private String cnt;
            private String src;

            public String getTitle() {
                return title;
            }

            public String getCnt() {
                return cnt;
            }

            public String getSrc() {
                return src;
            }
        }

        public class OverallReputationBean {
            private String score;
            private String rank;
            /**
             * Binds the JSON key level_name to levelName; score and rank stay strings.
             */
            @SerializedName("level_name")
            private String levelName;

            public String getScore() {
                return score;
            }

            public String getRank() {
                return rank;
            }

            public String getLevelName() {
                return levelName;
            }
        }
    }

    /** 车系页快捷入口按钮；index 为客户端设置的位置 */
    public class SeriesMenuBean {
        private String btn_title;
        private String btn_img;
        private String img_md5;
        private String link_url;
        private String source_id;
        private boolean is_login;
        /**
         * index stays 0 until setIndex is called, so before the client assigns positions every
         * button reports 0 and two buttons can share a value.
         */
        private int index;

        public String getBtn_title() {
            return btn_title;
        }

        public String getBtn_img() {
            return btn_img;
        }

        public String getImg_md5() {
            return img_md5;
        }

        public String getLink_url() {
            return link_url;
        }

        public String getSource_id() {
            return source_id;
        }

        public boolean is_login() {
            return is_login;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
