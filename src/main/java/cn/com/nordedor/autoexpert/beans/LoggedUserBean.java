/*
 * Holds the logged-in user's profile and push-notification switches as Gson maps them from JSON.
 * Fields whose JSON key differs from the Java name carry @SerializedName, for example city_name to
 * cityName; the others, device_name included, use the key itself as the field name. Each int
 * switch uses 1 for on and 0 for off, per its comment, and a key missing from the JSON leaves its
 * switch at 0, which reads as off.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

/**
 * 登录用户信息
 */
public class LoggedUserBean {

    private String id;
    private String name;
    private String nickname;
    private String avatar;
    private String phone;
    private String gender;
    private String appellation;
    private String verified;
    private String device_name;
    /**
     * A field with this annotation can be renamed in Java as long as the annotation keeps the JSON
     * key; dropping the annotation leaves the field at its default after parsing.
     */
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("qq_login")
    private String qqLogin;
    @SerializedName("edit_nickname")
    private int editNickName;
    @SerializedName("sms_power")
    private int smsPower; // 消息推送开关 1是，0否
    @SerializedName("dis_free")
    private int disFree; // 试驾后消息推送 1是，0否
    /**
     * test, praise and discussion have no annotation, so their JSON keys must match these field
     * names exactly.
     */
    private int test; // 试驾消息推送
    private int praise; // 极赞测试车消息推送
    @SerializedName("cheap_car")
    private int cheapCar; // 特价车推送
    private int discussion; // 圈子推送

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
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

    public String getAppellation() {
        return appellation;
    }

    public String getVerified() {
        return verified;
    }

    /**
     * getDevice_name and getDeviceName both return device_name, so either accessor gives the same
     * value.
     */
    public String getDevice_name() {
        return device_name;
    }

    public String getDeviceName() {
        return device_name;
    }

    public String getCityName() {
        return cityName;
    }

    public String getQqLogin() {
        return qqLogin;
    }

    public int getEditNickName() {
        return editNickName;
    }

    public int getSmsPower() {
        return smsPower;
    }

    public int getDisFree() {
        return disFree;
    }

    public int getTest() {
        return test;
    }

    public int getPraise() {
        return praise;
    }

    public int getCheapCar() {
        return cheapCar;
    }

    public int getDiscussion() {
        return discussion;
    }
}
