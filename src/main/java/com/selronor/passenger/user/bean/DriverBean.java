/*
 * Holds a driver record mapped by Gson from JSON keys with the same names: id, phone, name, pic,
 * gender and star. It can be sent through a Parcel.
 */
package com.selronor.passenger.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DriverBean implements Parcelable {

    @SerializedName("id")
    public long id;
    @SerializedName("phone")
    public String phone;
    @SerializedName("name")
    public String name;
    @SerializedName("pic")
    public String pic;
    @SerializedName("gender")
    public String gender;
    @SerializedName("star")
    public float star;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a long, four strings and a float; a Parcel stores no field names, so the reader must
     * match these types and this order exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.phone);
        dest.writeString(this.name);
        dest.writeString(this.pic);
        dest.writeString(this.gender);
        dest.writeFloat(this.star);
    }

    public DriverBean() {
    }

    /**
     * Reads back in writeToParcel's order; a type or order mismatch shifts every later value.
     */
    protected DriverBean(Parcel in) {
        this.id = in.readLong();
        this.phone = in.readString();
        this.name = in.readString();
        this.pic = in.readString();
        this.gender = in.readString();
        this.star = in.readFloat();
    }

    public static final Parcelable.Creator<DriverBean> CREATOR = new Parcelable.Creator<DriverBean>() {

        @Override
        public DriverBean createFromParcel(Parcel source) {
            return new DriverBean(source);
        }

        @Override
        public DriverBean[] newArray(int size) {
            return new DriverBean[size];
        }
    };
}
