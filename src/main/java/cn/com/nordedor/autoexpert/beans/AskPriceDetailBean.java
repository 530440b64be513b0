/*
 * Read-only holder for one price inquiry: request details at the top level, the chosen model,
 * buying-demand rows, recommendations, action buttons and a list of price replies. Each reply
 * pairs a ReplyPriceBean with the UserBean who gave it, so a screen reads getReply_price() and
 * getUser() together. Series and recommendation types come from AskPriceSuccessBean, and button
 * items from the horizontal list widget. With no setters, every field keeps its default (null, 0
 * or false) unless filled reflectively.
 */
package cn.com.nordedor.autoexpert.beans;

import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemDataBean;

import java.util.List;

/**
 * 询价详情（AskPriceDetailBaseBean.data）
 */
public class AskPriceDetailBean {

    private String ask_price_id;
    private String city;
    private String brand_name;
    private String created_at;
    /**
     * Kept as a long while created_at stays a string; this class fixes no unit or format for
     * either.
     */
    private long limit_time;
    /**
     * A string, unlike the double price on each reply, so comparing the two needs parsing.
     */
    private String min_price;
    /**
     * reply_cnt and sales_cnt are plain ints; nothing here keeps them in step with the size of
     * reply_prices.
     */
    private int reply_cnt;
    private int sales_cnt;
    /**
     * Texts for the empty states arrive with the data, so the client builds no wording for them.
     */
    private String empty_reply_prices_text;
    private String empty_bargain_prices_text;
    private ModelBean model;
    /**
     * Reuses AskPriceSuccessBean's nested types, so a change there also changes the shape of this
     * response.
     */
    private AskPriceSuccessBean.Series series;
    private List<BuycarDemandBean> buycar_demand;
    private List<AskPriceSuccessBean.Recommend> recommends;
    private List<Reply_price> reply_prices;
    /**
     * Typed with the widget's AutoWeightItemDataBean, so the buttons share that class's fields.
     */
    private List<AutoWeightItemDataBean> btn_list;

    public String getAsk_price_id() {
        return ask_price_id;
    }

    public String getCity() {
        return city;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public long getLimit_time() {
        return limit_time;
    }

    public String getMin_price() {
        return min_price;
    }

    public int getReply_cnt() {
        return reply_cnt;
    }

    public int getSales_cnt() {
        return sales_cnt;
    }

    public String getEmpty_reply_prices_text() {
        return empty_reply_prices_text;
    }

    public String getEmpty_bargain_prices_text() {
        return empty_bargain_prices_text;
    }

    public ModelBean getModel() {
        return model;
    }

    public AskPriceSuccessBean.Series getSeries() {
        return series;
    }

    public List<BuycarDemandBean> getBuycar_demand() {
        return buycar_demand;
    }

    public List<AskPriceSuccessBean.Recommend> getRecommends() {
        return recommends;
    }

    public List<Reply_price> getReply_prices() {
        return reply_prices;
    }

    public List<AutoWeightItemDataBean> getBtn_list() {
        return btn_list;
    }

    /**
     * Non-static inner class, as are all the nested types here: constructing one outside parsing
     * needs an enclosing instance, for example detail.new ModelBean().
     */
    public class ModelBean {
        private String id;
        private String name;
        private String price;
        private boolean status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public boolean isStatus() {
            return status;
        }
    }

    /**
     * One label/value row of the buying demand, both plain strings.
     */
    public class BuycarDemandBean {
        private String label_name;
        private String value;

        public String getLabel_name() {
            return label_name;
        }

        public String getValue() {
            return value;
        }
    }

    /** 一条报价：报价内容 + 报价人 */
    public class Reply_price {
        /**
         * Kept as a string; nothing here limits its values.
         */
        private String user_type;
        private ReplyPriceBean reply_price;
        private UserBean user;

        public String getUser_type() {
            return user_type;
        }

        public ReplyPriceBean getReply_price() {
            return reply_price;
        }

        public UserBean getUser() {
            return user;
        }

        public class ReplyPriceBean {
            private String id;
            /**
             * price and dif_price are doubles, so a value such as 0.1 may not be exact, and
             * formatting is left to the caller.
             */
            private double price;
            private double dif_price;
            private boolean read;
            private boolean droped;
            private String first_content;
            private String first_time;
            private String second_content;
            private String second_time;
            /**
             * The flags and the is_min_price_des text arrive separately; the class does not check
             * that they agree.
             */
            private boolean is_min_price;
            private boolean is_new_price;
            private String is_min_price_des;

            public String getId() {
                return id;
            }

            public double getPrice() {
                return price;
            }

            public double getDif_price() {
                return dif_price;
            }

            public boolean isRead() {
                return read;
            }

            public boolean isDroped() {
                return droped;
            }

            public String getFirst_content() {
                return first_content;
            }

            public String getFirst_time() {
                return first_time;
            }

            public String getSecond_content() {
                return second_content;
            }

            public String getSecond_time() {
                return second_time;
            }

            public boolean isIs_min_price() {
                return is_min_price;
            }

            public boolean isIs_new_price() {
                return is_new_price;
            }

            public String getIs_min_price_des() {
                return is_min_price_des;
            }
        }

        /**
         * The person who replied; is_star and is_service read false when unset.
         */
        public class UserBean {
            private String id;
            private String name;
            private String avatar;
            private String phone;
            private String gender;
            private boolean is_star;
            private boolean is_service;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getPhone() {
                return phone;
            }

            public String getGender() {
                return gender;
            }

            public boolean isIs_star() {
                return is_star;
            }

            public boolean isIs_service() {
                return is_service;
            }
        }
    }
}
