/*
 * Gson model of a discussion detail: the post content, the author, the like state and share data,
 * the cars put up for voting split into own_cars and other_cars, the comments, and the images. The
 * top-level bean and every inner class implement Serializable, so a whole detail graph can go
 * through Java serialization. Because the inner classes are non-static, serializing one of them
 * also writes its hidden reference to the enclosing NewDiscussDetailBean.
 * NewDiscussDetailVoteCarBean and NewDiscussDetailAllAdviseBean reuse DetailVoteCar. Most fields
 * have setters, so a loaded detail can be updated in place without reparsing.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewDiscussDetailBean implements Serializable {

    private static final long serialVersionUID = 458816768213447087L;

    /**
     * Null, not empty, when comments is missing. Each DetailComment may point to a parent comment.
     */
    private List<DetailComment> comments;

    private String content;
    /**
     * Kept as the raw string the server sends. DetailComment instead uses a long under a different
     * key, create_at.
     */
    private String created_at;
    /**
     * host and add_car_button are primitives, so a missing key reads as false.
     */
    private boolean host;
    private boolean add_car_button;
    private DetailUserBean user;
    /**
     * own_cars and other_cars are separate lists of the same DetailVoteCar type. Each car's is_own
     * flag is parsed on its own, and nothing here keeps it consistent with the list that holds the
     * car.
     */
    private List<DetailVoteCar> own_cars;
    private List<DetailVoteCar> other_cars;
    /**
     * The counts come straight from the server. Nothing here derives them from the list sizes or
     * checks them against those sizes, so own_cars may hold 3 entries while own_car_cnt is 10.
     */
    private int own_car_cnt;
    private int other_car_cnt;
    /**
     * share and wx_share use the same DetailShare shape under two separate keys, and either may be
     * null.
     */
    private DetailShare share;
    private DetailShare wx_share;
    /**
     * Each ImagesBean pairs a thumbnail with an original ImageBean. The list is null when images
     * is absent.
     */
    private List<ImagesBean> images;
    private boolean link_more_car;
    private int total_vote_cnt;
    private int in_user_cnt;
    /**
     * status has a getter but no setter, so it changes only by parsing.
     */
    private boolean status;

    /**
     * Gson writes this field directly, so the setter name setLike has no bearing on the key
     * is_like.
     */
    @SerializedName("is_like")
    private boolean isLike;

    @SerializedName("like_cnt")
    private int likeCnt;

    public void setImages(List<ImagesBean> images) {
        this.images = images;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    /**
     * The setters for total_vote_cnt, in_user_cnt, add_car_button, link_more_car, own_cars and
     * other_cars match the six fields of NewDiscussDetailVoteCarBean, so values from that response
     * can be copied over one by one.
     */
    public int getTotal_vote_cnt() {
        return total_vote_cnt;
    }

    public void setTotal_vote_cnt(int total_vote_cnt) {
        this.total_vote_cnt = total_vote_cnt;
    }

    public int getIn_user_cnt() {
        return in_user_cnt;
    }

    public void setIn_user_cnt(int in_user_cnt) {
        this.in_user_cnt = in_user_cnt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isLink_more_car() {
        return link_more_car;
    }

    public void setLink_more_car(boolean link_more_car) {
        this.link_more_car = link_more_car;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public boolean isHost() {
        return host;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public boolean isAdd_car_button() {
        return add_car_button;
    }

    public void setAdd_car_button(boolean add_car_button) {
        this.add_car_button = add_car_button;
    }

    public int getOwn_car_cnt() {
        return own_car_cnt;
    }

    public void setOwn_car_cnt(int own_car_cnt) {
        this.own_car_cnt = own_car_cnt;
    }

    public int getOther_car_cnt() {
        return other_car_cnt;
    }

    public void setOther_car_cnt(int other_car_cnt) {
        this.other_car_cnt = other_car_cnt;
    }

    public DetailUserBean getUser() {
        return user;
    }

    public void setUser(DetailUserBean user) {
        this.user = user;
    }

    public List<DetailVoteCar> getOwn_cars() {
        return own_cars;
    }

    public void setOwn_cars(List<DetailVoteCar> own_cars) {
        this.own_cars = own_cars;
    }

    public List<DetailVoteCar> getOther_cars() {
        return other_cars;
    }

    public void setOther_cars(List<DetailVoteCar> other_cars) {
        this.other_cars = other_cars;
    }

    public List<DetailComment> getComments() {
        return comments;
    }

    public void setComments(List<DetailComment> comments) {
        this.comments = comments;
    }

    public DetailShare getShare() {
        return share;
    }

    public void setShare(DetailShare share) {
        this.share = share;
    }

    public DetailShare getWx_share() {
        return wx_share;
    }

    public void setWx_share(DetailShare wx_share) {
        this.wx_share = wx_share;
    }

    public boolean isStatus() {
        return status;
    }

    public boolean isLike() {
        return isLike;
    }

    /**
     * Writes only the isLike flag. The like count is stored separately and is not adjusted here,
     * so pair this call with setLikeCnt.
     */
    public void setLike(boolean like) {
        isLike = like;
    }

    public int getLikeCnt() {
        return likeCnt;
    }

    public void setLikeCnt(int likeCnt) {
        this.likeCnt = likeCnt;
    }

    /**
     * A car entered into the vote. vote_up_cnt, app_vote_up_cnt and wx_vote_up_cnt are three
     * separate server values, and nothing here sums or compares them.
     */
    public class DetailVoteCar implements Serializable {

        private static final long serialVersionUID = -873048557797316631L;
        private String id;
        /**
         * is_own and can_vote are primitives, so absent keys read as false.
         */
        private boolean is_own;
        private boolean can_vote;
        /**
         * The user who added this car, using the shared DetailUserBean; null when add_user is
         * absent.
         */
        private DetailUserBean add_user;
        private DetailCarModel model;
        private DetailCarSeries series;
        private int vote_up_cnt;
        private int app_vote_up_cnt;
        private int wx_vote_up_cnt;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean isIs_own() {
            return is_own;
        }

        public void setIs_own(boolean is_own) {
            this.is_own = is_own;
        }

        public boolean isCan_vote() {
            return can_vote;
        }

        public void setCan_vote(boolean can_vote) {
            this.can_vote = can_vote;
        }

        public DetailUserBean getAdd_user() {
            return add_user;
        }

        public void setAdd_user(DetailUserBean add_user) {
            this.add_user = add_user;
        }

        public DetailCarModel getModel() {
            return model;
        }

        public void setModel(DetailCarModel model) {
            this.model = model;
        }

        public DetailCarSeries getSeries() {
            return series;
        }

        public void setSeries(DetailCarSeries series) {
            this.series = series;
        }

        public int getVote_up_cnt() {
            return vote_up_cnt;
        }

        public void setVote_up_cnt(int vote_up_cnt) {
            this.vote_up_cnt = vote_up_cnt;
        }

        public int getApp_vote_up_cnt() {
            return app_vote_up_cnt;
        }

        public void setApp_vote_up_cnt(int app_vote_up_cnt) {
            this.app_vote_up_cnt = app_vote_up_cnt;
        }

        public int getWx_vote_up_cnt() {
            return wx_vote_up_cnt;
        }

        public void setWx_vote_up_cnt(int wx_vote_up_cnt) {
            this.wx_vote_up_cnt = wx_vote_up_cnt;
        }
    }

    /**
     * User info shared by the post author, each vote car and each comment. days has no setter, so
     * it changes only by parsing.
     */
    public class DetailUserBean implements Serializable {

        private static final long serialVersionUID = 2132590573148083366L;
        private String id;
        private String name;
        private String avatar;
        private int days;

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

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getDays() {
            return days;
        }
    }

    /**
     * Car model details. year is text while price is a double, so a missing or null price stays
     * 0.0 and looks the same as a real zero.
     */
    public class DetailCarModel implements Serializable {

        private static final long serialVersionUID = 7324060357080308477L;
        private String id;
        private String name;
        private String year;
        private double price;
        private String transmission;
        private String drive_way;
        private String drive_desc;
        private boolean on_sale;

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

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getTransmission() {
            return transmission;
        }

        public void setTransmission(String transmission) {
            this.transmission = transmission;
        }

        public String getDrive_way() {
            return drive_way;
        }

        public void setDrive_way(String drive_way) {
            this.drive_way = drive_way;
        }

        public String getDrive_desc() {
            return drive_desc;
        }

        public void setDrive_desc(String drive_desc) {
            this.drive_desc = drive_desc;
        }

        public boolean isOn_sale() {
            return on_sale;
        }

        public void setOn_sale(boolean on_sale) {
            this.on_sale = on_sale;
        }
    }

    public class DetailCarSeries implements Serializable {

        private static final long serialVersionUID = -5641177093071287770L;
        private String id;
        private String name;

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
    }

    /**
     * Share payload. The description key is spelled des, and des and app_url have no setters, so
     * they change only by parsing.
     */
    public class DetailShare implements Serializable {

        private static final long serialVersionUID = 2015578286178252408L;
        private String title;
        private String url;
        private String des;
        private String app_url;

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

        public String getDes() {
            return des;

        }

        public String getApp_url() {
            return app_url;
        }
    }

    /**
     * One comment on the discussion. parent nests another DetailComment, which may have its own
     * parent, so the nesting is as deep as the JSON.
     */
    public class DetailComment implements Serializable {

        private static final long serialVersionUID = 5510285247713357149L;

        private String id;
        /**
         * A raw int; this class does not define what its values mean.
         */
        private int comment_type;
        private DetailUserBean user;
        private boolean can_vote;
        private DetailVoteCar car;
        private String content;
        private int vote_up_cnt;
        private boolean can_remove;
        /**
         * A long under the key create_at, unlike the string created_at on the detail itself; the
         * unit is whatever the server sends.
         */
        private long create_at;
        /**
         * removed and can_remove are primitive flags, false when absent. setRemoved marks a
         * comment as removed without discarding the object.
         */
        private boolean removed;
        private DetailComment parent;

        public DetailUserBean getUser() {
            return user;
        }

        public void setUser(DetailUserBean user) {
            this.user = user;
        }

        public boolean isRemoved() {
            return removed;
        }

        public void setRemoved(boolean removed) {
            this.removed = removed;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }


        public int getComment_type() {
            return comment_type;
        }

        public void setComment_type(int comment_type) {
            this.comment_type = comment_type;
        }

        public boolean isCan_vote() {
            return can_vote;
        }

        public void setCan_vote(boolean can_vote) {
            this.can_vote = can_vote;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getVote_up_cnt() {
            return vote_up_cnt;
        }

        public void setVote_up_cnt(int vote_up_cnt) {
            this.vote_up_cnt = vote_up_cnt;
        }

        public boolean isCan_remove() {
            return can_remove;
        }

        public void setCan_remove(boolean can_remove) {
            this.can_remove = can_remove;
        }

        public long getCreate_at() {
            return create_at;
        }

        public void setCreate_at(long create_at) {
            this.create_at = create_at;
        }

        public DetailVoteCar getCar() {
            return car;
        }

        public void setCar(DetailVoteCar car) {
            this.car = car;
        }

        public DetailComment getParent() {
            return parent;
        }

        public void setParent(DetailComment parent) {
            this.parent = parent;
        }
    }


    /**
     * Pairs two ImageBean objects, a thumbnail and the original; either may be null.
     */
    public class ImagesBean implements Serializable {
        private static final long serialVersionUID = -3975763697968972739L;
        private ImageBean thumbnail;

        private ImageBean origin;

        public ImageBean getThumbnail() {
            return thumbnail;
        }

        public ImageBean getOrigin() {
            return origin;
        }
    }

    /**
     * width and height are ints that read 0 when absent. An integer height / width with a width of
     * 0 throws ArithmeticException, so guard before computing ratios.
     */
    public class ImageBean implements Serializable {
        private static final long serialVersionUID = 4668931096559762591L;
        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
