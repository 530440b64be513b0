/*
 * Gson models for a follow-feed response. The outer bean holds one data object, and the other
 * inner classes describe the nested objects it points to. Feed entries flow from data.flows into
 * MyFollowItem, each of which may carry a MyFollowDetail with pictures and a ShareDetailBean. Type
 * tabs come from MyFollowType and its list of MyFollowTypeItem. Every nested class is a non-static
 * inner class, so building one in code needs an enclosing MyFollowBean instance. Keys missing from
 * the JSON leave primitives at 0 or false, and object, list and wrapper fields at null.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyFollowBean extends BaseJsonBean{

    /**
     * Null when the response has no data key, so callers must check it before reading any nested
     * field.
     */
    private MyFollowDataBean data;

    public MyFollowDataBean getData() {
        return data;
    }

    public class MyFollowDataBean
    {
        private AdBanner ad_banner;
        private List<MyFollowItem> flows;
        private MyFollowType types;
        /**
         * Filled from the key sub_type. getSubtype and setSubtype read and write it even though
         * their names drop the underscore.
         */
        private Subtype sub_type;
        /**
         * The annotation separates the Java name from the key, so unreadCnt can be renamed while
         * the JSON key stays unread_cnt.
         */
        @SerializedName("unread_cnt")
        private int unreadCnt;
        private int page;
        /**
         * Primitive boolean: a missing is_sub key reads as false, the same as an explicit false.
         */
        @com.google.gson.annotations.SerializedName("is_sub")
        private boolean isSub;
        private int follow_cnt;
        /**
         * Null rather than empty when topic_type is missing.
         */
        @SerializedName("topic_type")
        private List<TopicTypeDataBean> topicType;
        private ShareDetailBean share;

        private Series series;

        /**
         * Gson fills fields directly and does not call accessors, so the name of this getter has
         * no effect on parsing.
         */
        public Subtype getSubtype() {
            return sub_type;
        }

        public void setSubtype(Subtype subtype) {
            this.sub_type = subtype;
        }

        public int getFollow_cnt() {
            return follow_cnt;
        }

        public MyFollowType getTypes() {
            return types;
        }

        /**
         * Null when flows is absent; an empty JSON array gives an empty list instead.
         */
        public List<MyFollowItem> getFlows() {
            return flows;
        }

        public AdBanner getAd_banner() {
            return ad_banner;
        }

        public void setAd_banner(AdBanner ad_banner) {
            this.ad_banner = ad_banner;
        }

        public int getPage() {
            return page;
        }

        public int getUnreadCnt() {
            return unreadCnt;
        }

        public boolean isSub() {
            return isSub;
        }

        public List<TopicTypeDataBean> getTopicType() {
            return topicType;
        }

        public ShareDetailBean getShare() {
            return share;
        }

        public Series getSeries() {
            return series;
        }
    }

    /**
     * Series summary under data.series. Every value, including the dealer price and the model id,
     * is kept as the string sent, so any numeric use needs parsing by the caller.
     */
    public  class  Series
    {
        @SerializedName("dealer_price")
        private String dealerPrice;

        public String getDealerPrice() {
            return dealerPrice;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }

        public String getModelId() {
            return modelId;
        }

        private String name;

        private String pic;

        private String title;

        @SerializedName("model_id")
        private String modelId;

    }

    /**
     * Subscription descriptor under data.sub_type. Unlike most classes here it has setters, so its
     * values can be changed after parsing.
     */
    public  class  Subtype
    {
        private int sub_id;
        private String title;
        private String desc;
        private String pic;
        private int subscribe_cnt;
        /**
         * Boxed Boolean, so getStatus returns null when status is absent, and unboxing that null
         * into a boolean throws.
         */
        private Boolean status;
        /**
         * Kept as an int rather than a boolean, so whatever integer the server sends is stored
         * unchanged.
         */
        private int is_push;
        @SerializedName("title_names")
        private String titleNames;

        public int getSub_id() {
            return sub_id;
        }

        public void setSub_id(int sub_id) {
            this.sub_id = sub_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public int getSubscribe_cnt() {
            return subscribe_cnt;
        }

        public void setSubscribe_cnt(int subscribe_cnt) {
            this.subscribe_cnt = subscribe_cnt;
        }

        public Boolean getStatus() {
            return status;
        }

        public void setStatus(Boolean status) {
            this.status = status;
        }

        public int getIs_push() {
            return is_push;
        }

        public void setIs_push(int is_push) {
            this.is_push = is_push;
        }

        public String getTitleNames() {
            return titleNames;
        }
    }


    /**
     * Tab selection block. selected and each item's type are plain ints, and nothing here checks
     * that selected matches any entry in select_list.
     */
    public class MyFollowType
    {
        private int selected;
        /**
         * Null when select_list is absent.
         */
        private List<MyFollowTypeItem> select_list;

        public int getSelected() {
            return selected;
        }

        public List<MyFollowTypeItem> getSelect_list() {
            return select_list;
        }
    }

    public class MyFollowTypeItem
    {
        private int type;
        private String name;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Image reference that MyFollowDetail uses for both pic and pics. The fixed serialVersionUID
     * keeps older serialized instances readable after compatible field changes.
     */
    public class PicBean implements Serializable
    {
        private static final long serialVersionUID = -6138845821744013945L;
        private String src;

        @SerializedName("is_gif")
        private boolean isGif;

        public String getSrc() {
            return src;
        }

        public boolean isGif() {
            return isGif;
        }
    }

    /**
     * One feed entry from data.flows. Only the read flag, title, image, source and login/share
     * flags have setters; every other field changes only by parsing.
     */
    public class MyFollowItem implements Serializable
    {
        private static final long serialVersionUID = 5154338224567804214L;

        private String id;
        private int type;
        /**
         * Read flag stored as an int; setIs_read updates it in place without reparsing.
         */
        private int is_read;

        private String video_src;

        /**
         * Declared as ArrayList, so Gson builds an ArrayList directly. It is null when the key is
         * missing, so check it before iterating.
         */
        private ArrayList<String> exposure_url;
        private ArrayList<String> click_url;
        private String img_url;
        private String title;
        private String source_url;

        private String source_id;

        /**
         * need_login and need_share are boxed, so a missing key gives null rather than false.
         */
        private Boolean need_login;
        private Boolean need_share;
        private int style;

        /**
         * is_ad arrives as an int, so ad checks compare numbers rather than read a boolean.
         */
        @SerializedName("is_ad")
        private int isAd;

        private MyFollowDetail detail ;

        private ShareDetailBean share;

        /**
         * Primitive, so an absent is_video reads as false. Its getter is named is_video(), and
         * Gson ignores that name.
         */
        private boolean is_video;


        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Boolean getNeed_login() {
            return need_login;
        }

        public void setNeed_login(Boolean need_login) {
            this.need_login = need_login;
        }

        public Boolean getNeed_share() {
            return need_share;
        }

        public void setNeed_share(Boolean need_share) {
            this.need_share = need_share;
        }

        public String getSource_url() {
            return source_url;
        }

        public void setSource_url(String source_url) {
            this.source_url = source_url;
        }

        public String getSource_id() {
            return source_id;
        }

        public void setSource_id(String source_id) {
            this.source_id = source_id;
        }


        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getIs_read() {
            return is_read;
        }

        public MyFollowDetail getDetail() {
            return detail;
        }

        public void setIs_read(int is_read) {
            this.is_read = is_read;
        }


        public ShareDetailBean getShare() {
            return share;
        }

        public boolean is_video() {
            return is_video;
        }

        public int getStyle() {
            return style;
        }

        public ArrayList<String> getExposure_url() {
            return exposure_url;
        }

        public ArrayList<String> getClick_url() {
            return click_url;
        }

        public String getVideo_src() {
            return video_src;
        }

        public int getIsAd() {
            return isAd;
        }
    }


    /**
     * Share payload used both by the data block and by each MyFollowItem. Any of the three strings
     * may be null when the share object lacks it.
     */
    public class ShareDetailBean implements Serializable
    {
        private static final long serialVersionUID = -3971153887180695321L;
        private String url;
        private String desc;
        private String title;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }



    /**
     * Detail for a feed entry, holding several link strings (detail_url, url, third_url) side by
     * side. This class does not choose between them; it only exposes isThird for callers to
     * decide.
     */
    public class MyFollowDetail implements Serializable
    {
        private static final long serialVersionUID = -2921565973931987249L;
        private String title ;

        private String left_sub_title ;

        private String right_sub_title ;
        private String type ;

        /**
         * The key type_id is separate from the plain type key above; both are strings.
         */
        @SerializedName("type_id")
        private String typeId;

        private String detail_id ;

        private String detail_url ;

        private String name ;

        @SerializedName("series_id")
        private String seriesId;

        private String url ;

        private String left_colored_sub_title ;
        @SerializedName("is_third")
        private boolean isThird ;

        @SerializedName("third_url")
        private String thirdUrl ;

        @SerializedName("come_from")
        private String comeFrom ;

        private PicBean pic ;
        private String desc ;
        /**
         * pics is separate from the single pic field, and either may be null on its own.
         */
        private ArrayList<PicBean> pics ;
        private ArrayList<String> keys ;
        private String from;


        /**
         * Filled from the key mina_path and exposed only through getMinaPath.
         */
        @SerializedName("mina_path")
        private String minaPath ;

        public PicBean getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }

        public String getLeft_sub_title() {
            return left_sub_title;
        }

        public String getRight_sub_title() {
            return right_sub_title;
        }

        public String getDetail_id() {
            return detail_id;
        }

        public String getDetail_url() {
            return detail_url;
        }

        public String getLeft_colored_sub_title() {
            return left_colored_sub_title;
        }

        public String getDesc() {
            return desc;
        }

        public ArrayList<PicBean> getPics() {
            return pics;
        }

        public ArrayList<String> getKeys() {
            return keys;
        }

        public boolean isThird() {
            return isThird;
        }

        public String getFrom() {
            return from;
        }

        public String getComeFrom() {
            return comeFrom;
        }

        public String getType() {
            return type;
        }

        public String getTypeId() {
            return typeId;
        }

        public String getThirdUrl() {
            return thirdUrl;
        }

        public String getName() {
            return name;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public String getUrl() {
            return url;
        }

        public String getMinaPath() {
            return minaPath;
        }

    }
}
