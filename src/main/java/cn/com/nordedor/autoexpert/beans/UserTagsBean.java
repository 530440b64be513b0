/*
 * A user tag and its selection flag, written to a Parcel by writeToParcel and rebuilt by CREATOR;
 * there is no public constructor, so instances come from parsing or from a Parcel.
 */
package cn.com.nordedor.autoexpert.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户标签，列表通过 Intent 在个人资料页和标签选择页之间传递
 */
public class UserTagsBean implements Parcelable {

    private String tag_name;
    private int selected; // 1 已选，0 未选

    /**
     * Reads in the order writeToParcel writes, string then int; changing one order without the
     * other mixes up the fields.
     */
    private UserTagsBean(Parcel in) {
        tag_name = in.readString();
        selected = in.readInt();
    }

    public String getTag_name() {
        return tag_name;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag_name);
        dest.writeInt(selected);
    }

    /**
     * The static field Parcel looks up to rebuild instances; newArray only returns an array of the
     * given size with null entries.
     */
    public static final Parcelable.Creator<UserTagsBean> CREATOR = new Parcelable.Creator<UserTagsBean>() {
        public UserTagsBean createFromParcel(Parcel in) {
            return new UserTagsBean(in);
        }

        public UserTagsBean[] newArray(int size) {
            return new UserTagsBean[size];
        }
    };
}
