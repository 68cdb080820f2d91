/*
 * Holds contact details that Gson maps from the JSON keys weixinName, telephone and position. It
 * implements Parcelable by writing the three strings in that order and reading them back in the
 * same order in the Parcel constructor.
 */
package com.selronor.passenger.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContactUsBean implements Parcelable {

    @SerializedName("weixinName")
    public String weixinName;

    @SerializedName("telephone")
    public String telephone;

    @SerializedName("position")
    public String position;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.weixinName);
        dest.writeString(this.telephone);
        dest.writeString(this.position);
    }

    public ContactUsBean() {
    }

    protected ContactUsBean(Parcel in) {
        this.weixinName = in.readString();
        this.telephone = in.readString();
        this.position = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel; it delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<ContactUsBean> CREATOR = new Parcelable.Creator<ContactUsBean>() {

        @Override
        public ContactUsBean createFromParcel(Parcel source) {
            return new ContactUsBean(source);
        }

        @Override
        public ContactUsBean[] newArray(int size) {
            return new ContactUsBean[size];
        }
    };
}
