/*
 * Holds the home-screen response in a form ready for JSON binding. HomeBean carries one
 * HomeDataBean under data, and that object links to the other inner beans: ads, brands, buttons,
 * skin, special cars, hot series and dialog texts. The Gson @SerializedName annotations show that
 * fields bind by name, so the field names together form the wire contract. Every nested type is a
 * non-static inner class that implements Serializable, so Java-serializing any one of them also
 * writes its enclosing HomeBean. Accessors hand back the stored references; the one exception is
 * HomeDataBean.getTimeInterval, which scales its value.
 */
package cn.com.nordedor.autoexpert.beans;

import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemDataBean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页 数据返回封装
 * 
 */
public class HomeBean extends BaseJsonBean implements Serializable {

	/**
	 * Pinned so that Java-serialized instances stay readable as long as the fields remain
	 * compatible; each nested class pins its own UID for the same reason.
	 */
	private static final long serialVersionUID = 5837962592851507636L;

	/**
	 * The whole home payload; it stays null unless the response supplies it, so callers check it
	 * before reading any section.
	 */
	private HomeDataBean data;

	public HomeDataBean getData() {
		return data;
	}

	public void setData(HomeDataBean data) {
		this.data = data;
	}

    /**
     * Aggregates every home-screen section. Object and list fields stay null when their key is
     * absent, while boolean and int fields fall back to false and 0, so a missing flag reads as
     * off.
     */
    public class HomeDataBean implements Serializable {

        private static final long serialVersionUID = 5994015314085817371L;
        private ActiveBean active;
        /**
         * Bargain status entries; have_bargain_lists is a separate flag, and nothing here derives
         * it from whether this list is empty.
         */
        private ArrayList<BargainStatusBean> lists;
        private ArrayList<IndexHotSeriesBean> index_hot_series;
        private CouponBean coupon;
        private ArrayList<BrandListBean> brands;
        private ArrayList<IndexBtnListBean> btn_lists;
        private SkinBean skins;
        private SpecialCarBean special_cars;
        /**
         * The element type comes from the horizontal list widget package, so any change to that
         * class changes the shape bound here.
         */
        private ArrayList<AutoWeightItemDataBean> general_lists;
        private ArrayList<GuessSeriesBean> user_click_series;
        private ArrayList<SelectCarMenuBean> select_car_menu;
        private boolean fun_block_show;  // 是否显示相应模块，false 则不显示
        private boolean has_ask; // 用户没有问过首页是否弹框
        /**
         * fun_block_show is read on its own; nothing in this class ties it to whether this list is
         * empty or null.
         */
        private List<FunblockBean> fun_block;
        private String search_placeholder; // 首页搜索默认 placeholder
        private SearchPlaceHolderDynamic search_placeholder_dynamic;
        private FinalColumn final_column;
        private AskPriceDialog ask_price_dialog;
        private QuickAskBtn quick_ask_btn; // 频道页快捷方式按钮
        /**
         * The annotation binds JSON key time_interval to this camelCase field: renaming the field
         * keeps the binding, while changing the annotation string breaks it. Read it through
         * getTimeInterval, which scales it.
         */
        @SerializedName("time_interval")
        private int timeInterval; // 首页AECS广告轮播间隔时间
        private AdBanner search_banner;  // 首页搜索框Aecs
        private AecsBean aecs;
        private List<AdBean> main_ad_01_list;
        /**
         * Bound by annotation to search_banner_2; same AdBanner type as search_banner but a
         * separate slot.
         */
        @SerializedName("search_banner_2")
        private AdBanner searchBanner2; // 首页搜索联想词下方aecs
        /**
         * Separate from index_hot_series, with a different element type and JSON key.
         */
        private ArrayList<HotSeriesBean> hot_series;
        // 是否有竞价提醒
        private boolean has_bargain_alert;
        // 竞价提醒
        private String bargain_alert;
        // 是否有我的竞价列表
        private boolean have_bargain_lists;
        // 竞价ID
        private String bargain_order_id;
        /**
         * Another AdBanner slot, bound by annotation to index_suspension.
         */
        @SerializedName("index_suspension")
        private AdBanner indexSuspension; // 首页遮罩

		public boolean isHas_bargain_alert() {
			return has_bargain_alert;
		}

		public void setHas_bargain_alert(boolean has_bargain_alert) {
			this.has_bargain_alert = has_bargain_alert;
		}

		public String getBargain_alert() {
			return bargain_alert;
		}

		public void setBargain_alert(String bargain_alert) {
			this.bargain_alert = bargain_alert;
		}

		public String getBargain_order_id() {
			return bargain_order_id;
		}

		public void setBargain_order_id(String bagain_order_id) {
			this.bargain_order_id = bagain_order_id;
		}

		public ArrayList<HotSeriesBean> getHot_series() {
            return hot_series;
        }

        public void setHot_series(ArrayList<HotSeriesBean> hot_series) {
            this.hot_series = hot_series;
        }

        public List<AdBean> getAd_list() {
            return ad_list;
        }

        public void setAd_list(List<AdBean> ad_list) {
            this.ad_list = ad_list;
        }

        public boolean isHas_ask() {
            return has_ask;
        }

        public void setHas_ask(boolean has_ask) {
            this.has_ask = has_ask;
        }

        /**
         * Declared below its accessors; where a field sits in the class has no effect on
         * name-based JSON binding or on serialization.
         */
        private List<AdBean> ad_list;  // 广告区域（aecs tab下方） 复用banner(AdBean)


        public boolean isFun_block_show() {
            return fun_block_show;
        }

        public void setFun_block_show(boolean fun_block_show) {
            this.fun_block_show = fun_block_show;
        }

        public List<FunblockBean> getFun_block() {
            return fun_block;
        }

        public void setFun_block(List<FunblockBean> fun_block) {
            this.fun_block = fun_block;
        }

        public SpecialCarBean getSpecial_cars() {
			return special_cars;
		}

		public void setSpecial_cars(SpecialCarBean special_cars) {
			this.special_cars = special_cars;
		}

		public ArrayList<BrandListBean> getBrands() {
            return brands;
        }

        public void setBrands(ArrayList<BrandListBean> brands) {
            this.brands = brands;
        }

        public SkinBean getSkins() {
			return skins;
		}

		public void setSkins(SkinBean skins) {
			this.skins = skins;
		}

		public FinalColumn getFinal_column() {
            return final_column;
        }

        public void setFinal_column(FinalColumn final_column) {
            this.final_column = final_column;
        }

        public ActiveBean getActive() {
            return active;
        }

        public void setActive(ActiveBean active) {
            this.active = active;
        }

        public ArrayList<BargainStatusBean> getLists() {
            return lists;
        }

        public void setLists(ArrayList<BargainStatusBean> lists) {
            this.lists = lists;
        }

        public boolean isHave_bargain_lists() {
            return have_bargain_lists;
        }

        public void setHave_bargain_lists(boolean have_bargain_lists) {
            this.have_bargain_lists = have_bargain_lists;
        }

        public ArrayList<IndexHotSeriesBean> getIndex_hot_series () {
            return this.index_hot_series;
        }

        public void setIndex_hot_series (ArrayList<IndexHotSeriesBean> index_hot_series) {
            this.index_hot_series = index_hot_series;
        }

        public CouponBean getCoupon() {
            return coupon;
        }

        public void setCoupon(CouponBean coupon) {
            this.coupon = coupon;
        }

        public ArrayList<IndexBtnListBean> getBtn_lists() {
            return btn_lists;
        }

        public void setBtn_lists(ArrayList<IndexBtnListBean> btn_lists) {
            this.btn_lists = btn_lists;
        }

        public ArrayList<AutoWeightItemDataBean> getGeneral_lists() {
            return general_lists;
        }

        public void setGeneral_lists(ArrayList<AutoWeightItemDataBean> general_lists) {
            this.general_lists = general_lists;
        }

        /**
         * From here on most fields have no setter in this class, so only reflective binding such
         * as Gson's fills them; code cannot override them later.
         */
        public ArrayList<GuessSeriesBean> getUser_click_series() {
            return user_click_series;
        }

        public String getSearch_placeholder() {
            return search_placeholder;
        }

        public SearchPlaceHolderDynamic getSearch_placeholder_dynamic() {
            return search_placeholder_dynamic;
        }

        public QuickAskBtn getQuick_ask_btn() {
            return quick_ask_btn;
        }

        public AskPriceDialog getAsk_price_dialog() {
            return ask_price_dialog;
        }

        public ArrayList<SelectCarMenuBean> getSelect_car_menu() {
            return select_car_menu;
        }

        /**
         * Returns the stored value times 1000 and never changes the field, e.g. a stored 5 gives
         * 5000. Int arithmetic wraps for stored values above 2147483. AecsBean.getTimeInterval
         * does not scale its own value.
         */
        public int getTimeInterval() {
            return timeInterval*1000;
        }

        public AdBanner getSearch_banner() {
            return search_banner;
        }

        public void setSearch_banner(AdBanner search_banner) {
            this.search_banner = search_banner;
        }

        public AecsBean getAecs() {
            return aecs;
        }

        public List<AdBean> getMain_ad_01_list() {
            return main_ad_01_list;
        }

        public AdBanner getSearchBanner2() {
            return searchBanner2;
        }

        public AdBanner getIndexSuspension() {
            return indexSuspension;
        }
    }

    /**
     * Special-offer car block: show_special_status controls display as its comment states, and
     * cars holds the entries.
     */
    public class SpecialCarBean implements Serializable {

        private static final long serialVersionUID = -6540482756218960368L;

		/**
		 *  1是展示、0是不显示,sort降序为1的展示，其他不展示
		 */
        private int show_special_status;
        private ArrayList<CarBean> cars;

        public int getShow_special_status() {
            return show_special_status;
        }

        public void setShow_special_status(int show_special_status) {
            this.show_special_status = show_special_status;
        }

        public ArrayList<CarBean> getCars() {
            return cars;
        }

        public void setCars(ArrayList<CarBean> cars) {
            this.cars = cars;
        }

    }

    /**
     * One group of brands under a key; HomeDataBean.brands holds a list of these groups, so brands
     * nest two levels deep.
     */
    public class BrandListBean implements Serializable {

        private static final long serialVersionUID = 9067248666789200307L;

        private String key;

        private ArrayList<BrandBean> list;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public ArrayList<BrandBean> getList() {
            return list;
        }

        public void setList(ArrayList<BrandBean> list) {
            this.list = list;
        }

    }

    /**
     * One special car. All fields are plain values: dif_price is a double, and the two expiry
     * fields stay strings with no date parsing here.
     */
    public class CarBean implements Serializable {

        private static final long serialVersionUID = -6128564238576715709L;

        private String id;

        private String img;

        private String full_name;

        private boolean droped;

        private double dif_price;

        private String expired_at;

        private String expired_des;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getFull_name() {
            return full_name;
        }

        public void setFull_name(String full_name) {
            this.full_name = full_name;
        }

        public boolean isDroped() {
            return droped;
        }

        public void setDroped(boolean droped) {
            this.droped = droped;
        }

        public double getDif_price() {
            return dif_price;
        }

        public void setDif_price(double dif_price) {
            this.dif_price = dif_price;
        }

        public String getExpired_at() {
            return expired_at;
        }

        public void setExpired_at(String expired_at) {
            this.expired_at = expired_at;
        }

        public String getExpired_des() {
            return expired_des;
        }

        public void setExpired_des(String expired_des) {
            this.expired_des = expired_des;
        }

    }

    /**
     * Brand entry inside a BrandListBean group; both counts are ints that read as 0 when absent.
     */
    public class BrandBean implements Serializable {

        private static final long serialVersionUID = 6737730172753925144L;

        private String id;

        private String logo;

        private String name;

        private int sales_cnt;

        private int bargain_cnt;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSales_cnt() {
            return sales_cnt;
        }

        public void setSales_cnt(int sales_cnt) {
            this.sales_cnt = sales_cnt;
        }

        public int getBargain_cnt() {
            return bargain_cnt;
        }

        public void setBargain_cnt(int bargain_cnt) {
            this.bargain_cnt = bargain_cnt;
        }
    }

    /**
     * Skin switch. show is independent of config, so config can be present while show is false,
     * and show can be true while config is null.
     */
    public class SkinBean implements Serializable {

        private static final long serialVersionUID = -5221703118661954716L;

        private boolean show;

        private ConfigBean config;

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public ConfigBean getConfig() {
            return config;
        }

        public void setConfig(ConfigBean config) {
            this.config = config;
        }

    }

    /**
     * Skin configuration split into colors, icons and an archive string, reached through
     * SkinBean.config.
     */
    public class ConfigBean implements Serializable {

        private static final long serialVersionUID = -4915427321077928079L;

        private ColorBean colors;

        private IconBean icons;

        private String archive;

        public ColorBean getColors() {
            return colors;
        }

        public void setColors(ColorBean colors) {
            this.colors = colors;
        }

        public IconBean getIcons() {
            return icons;
        }

        public void setIcons(IconBean icons) {
            this.icons = icons;
        }

        public String getArchive() {
            return archive;
        }

        public void setArchive(String archive) {
            this.archive = archive;
        }

    }

    /**
     * Colour values for two buttons, kept as strings with no parsing or validation here.
     */
    public class ColorBean implements Serializable {

        private static final long serialVersionUID = -50457836542887983L;

        private String ask_price_btn;

        private String bargain_btn;

        public String getAsk_price_btn() {
            return ask_price_btn;
        }

        public void setAsk_price_btn(String ask_price_btn) {
            this.ask_price_btn = ask_price_btn;
        }

        public String getBargain_btn() {
            return bargain_btn;
        }

        public void setBargain_btn(String bargain_btn) {
            this.bargain_btn = bargain_btn;
        }

    }

    /**
     * Icon references as strings, one per home entry; like ColorBean, it only stores what the
     * payload gives.
     */
    public class IconBean implements Serializable {

        private static final long serialVersionUID = 2515443974625083415L;

        private String ask_price_icon;

        private String bargain_icon;

        private String choose_car_icon;

        private String special_model_icon;

        private String promotion_icon;

        private String drive_icon;

        public String getAsk_price_icon() {
            return ask_price_icon;
        }

        public void setAsk_price_icon(String ask_price_icon) {
            this.ask_price_icon = ask_price_icon;
        }

        public String getBargain_icon() {
            return bargain_icon;
        }

        public void setBargain_icon(String bargain_icon) {
            this.bargain_icon = bargain_icon;
        }

        public String getChoose_car_icon() {
            return choose_car_icon;
        }

        public void setChoose_car_icon(String choose_car_icon) {
            this.choose_car_icon = choose_car_icon;
        }

        public String getSpecial_model_icon() {
            return special_model_icon;
        }

        public void setSpecial_model_icon(String special_model_icon) {
            this.special_model_icon = special_model_icon;
        }

        public String getPromotion_icon() {
            return promotion_icon;
        }

        public void setPromotion_icon(String promotion_icon) {
            this.promotion_icon = promotion_icon;
        }

        public String getDrive_icon() {
            return drive_icon;
        }

        public void setDrive_icon(String drive_icon) {
            this.drive_icon = drive_icon;
        }

    }

    /**
     * Ad item used by ad_list, main_ad_01_list and AecsBean.adList. The source fields and the
     * exposure_url and click_url tracking lists have getters only.
     */
    public class AdBean implements Serializable {

        private static final long serialVersionUID = 2755181645735513993L;

        private String img_url;

        private String url;

        private String title;

        private String content;

        private boolean need_login;

        private boolean need_share;

        private String source_id;

        private String source_url;

        /**
         * Bound to is_ad by annotation and kept as an int rather than a boolean, so the payload's
         * number is read as given.
         */
        @SerializedName("is_ad")
        private int isAd;

        private ArrayList<String> exposure_url;

        private ArrayList<String> click_url;

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isNeed_login() {
            return need_login;
        }

        public void setNeed_login(boolean need_login) {
            this.need_login = need_login;
        }

        public boolean isNeed_share() {
            return need_share;
        }

        public void setNeed_share(boolean need_share) {
            this.need_share = need_share;
        }

        public String getSource_id() {
            return source_id;
        }

        public String getSource_url() {
            return source_url;
        }

        public int getIsAd() {
            return isAd;
        }

        public ArrayList<String> getExposure_url() {
            return exposure_url;
        }

        public ArrayList<String> getClick_url() {
            return click_url;
        }

    }

    /**
     * Has the same display and login/share fields as AdBean, without source or tracking fields.
     */
    public class ActiveBean implements Serializable {

        private static final long serialVersionUID = 2969605738945829697L;

        private String img_url;

        private String url;

        private String title;

        private String content;

        private boolean need_login;

        private boolean need_share;

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isNeed_login() {
            return need_login;
        }

        public void setNeed_login(boolean need_login) {
            this.need_login = need_login;
        }

        public boolean isNeed_share() {
            return need_share;
        }

        public void setNeed_share(boolean need_share) {
            this.need_share = need_share;
        }

    }

    /**
     * Both figures are strings, so they are returned exactly as delivered, with no number
     * formatting here.
     */
    public class FinalColumn implements Serializable {

        private static final long serialVersionUID = -4889427586328149061L;

        private String people_cnt;

        private String save_money;

        public String getPeople_cnt() {
            return people_cnt;
        }

        public void setPeople_cnt(String people_cnt) {
            this.people_cnt = people_cnt;
        }

        public String getSave_money() {
            return save_money;
        }

        public void setSave_money(String save_money) {
            this.save_money = save_money;
        }

    }

    /**
     * Series suggestion in user_click_series; it carries the same read-only source, is_ad and
     * tracking fields as AdBean.
     */
    public class GuessSeriesBean implements Serializable {

        private static final long serialVersionUID = -6880192556145825141L;

        private String id;

        private String name;

        private String pic;

        private String source_id;

        private String source_url;

        private boolean need_login;

        @SerializedName("is_ad")
        private int isAd;

        
        private ArrayList<String> exposure_url;

        
        private ArrayList<String> click_url;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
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

        public int getIsAd() {
            return isAd;
        }

        public ArrayList<String> getExposure_url() {
            return exposure_url;
        }

        public ArrayList<String> getClick_url() {
            return click_url;
        }
    }

    /**
     * flow_cnt is a string, while mark is an int code whose meanings are listed on it; an absent
     * mark reads as 0.
     */
    public class IndexHotSeriesBean implements Serializable {

        private static final long serialVersionUID = 8142105339341503955L;

        // 车系ID
        private String id;
        // 车系名称
        private String name;
        // 车系图片
        private String pic;
        // 车系浏览人数
        private String flow_cnt;
        // 0:无，1：低于指导价， 2：询底价
        private int mark;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getFlow_cnt() {
            return flow_cnt;
        }

        public void setFlow_cnt(String flow_cnt) {
            this.flow_cnt = flow_cnt;
        }

        public int getMark() {
            return mark;
        }

        public void setMark(int mark) {
            this.mark = mark;
        }
    }

    /**
     * Dynamic placeholder that sits beside the plain search_placeholder string in HomeDataBean.
     */
    public class SearchPlaceHolderDynamic implements Serializable {

        private static final long serialVersionUID = -8467505421418690068L;

        private String title;

        private String source_id;

        private String source_url;

        private boolean need_login;

        public String getTitle() {
            return title;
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

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSource_id(String source_id) {
            this.source_id = source_id;
        }

        public void setSource_url(String source_url) {
            this.source_url = source_url;
        }

        public void setNeed_login(boolean need_login) {
            this.need_login = need_login;
        }

    }

    /**
     * Read-only name and url for one select-car menu entry.
     */
    public class SelectCarMenuBean implements Serializable {
        private static final long serialVersionUID = -4437504871705806761L;
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Entry in fun_block: type is a free string, and open_out is a flag stored next to to_url.
     */
    public class FunblockBean implements Serializable {

        private static final long serialVersionUID = 4891828414742621166L;

        private String type;
        private boolean open_out;
        private String to_url;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isOpen_out() {
            return open_out;
        }

        public void setOpen_out(boolean open_out) {
            this.open_out = open_out;
        }

        public String getTo_url() {
            return to_url;
        }

        public void setTo_url(String to_url) {
            this.to_url = to_url;
        }

    }

    /**
     * Five read-only string lists for the ask-price dialog; each is null if its key is absent.
     */
    public class AskPriceDialog implements Serializable {

        private static final long serialVersionUID = -201946834060471398L;

        private List<String> ask_more;

        private List<String> send_ask_price;

        private List<String> fill_name;

        private List<String> finish;

        private List<String> ask_recommend;

        public List<String> getAsk_more() {
            return ask_more;
        }

        public List<String> getSend_ask_price() {
            return send_ask_price;
        }

        public List<String> getFill_name() {
            return fill_name;
        }

        public List<String> getFinish() {
            return finish;
        }

        public List<String> getAsk_recommend() {
            return ask_recommend;
        }

    }

    /**
     * Read-only button title and source_id.
     */
    public class QuickAskBtn implements Serializable {

        private static final long serialVersionUID = 7138768031343756280L;

        private String btn_title;

        private String source_id;

        public String getBtn_title() {
            return btn_title;
        }

        public String getSource_id() {
            return source_id;
        }

    }
    
    /**
     * Ad carousel block with its own ad list, interval and type; its interval getter returns the
     * raw value, unlike HomeDataBean.getTimeInterval.
     */
    public class AecsBean implements Serializable {
        private static final long serialVersionUID = 628714741799628025L;

        /**
         * The annotation maps JSON key ad_list here; HomeDataBean has its own unrelated field
         * named ad_list.
         */
        @SerializedName("ad_list")
        private List<AdBean> adList;
        
        @SerializedName("time_interval")
        private int timeInterval;
        
        private int type;

        public int getTimeInterval() {
            return timeInterval;
        }

        /**
         * Returns the list as stored, or null when the key was absent.
         */
        public List<AdBean> getAdList() {
            return adList;
        }
        public int getType() {
            return type;
        }
    }
}
