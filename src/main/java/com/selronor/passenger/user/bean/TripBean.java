/*
 * Holds one trip record mapped by Gson from JSON keys with matching names: id, star, name, time,
 * pic, start and end positions, and status. Implementing Parcelable lets it move between Android
 * components.
 */
package com.selronor.passenger.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TripBean implements Parcelable {
    @SerializedName("id")
    public int id;

    @SerializedName("star")
    public float star;

    @SerializedName("name")
    public String name;

    @SerializedName("time")
    public long time;

    @SerializedName("pic")
    public String pic;

    @SerializedName("startPosition")
    public String startPosition;

    @SerializedName("endPosition")
    public String endPosition;

    @SerializedName("status")
    public int status;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes int, float, string, long, three strings and int, in that order; the Parcel
     * constructor must read the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeFloat(this.star);
        dest.writeString(this.name);
        dest.writeLong(this.time);
        dest.writeString(this.pic);
        dest.writeString(this.startPosition);
        dest.writeString(this.endPosition);
        dest.writeInt(this.status);
    }

    /**
     * Public no-argument constructor, so Gson and other callers can create an empty instance and
     * fill its fields.
     */
    public TripBean() {
    }

    /**
     * Mirrors writeToParcel field by field; adding a field means adding it at the same position in
     * both methods.
     */
    protected TripBean(Parcel in) {
        this.id = in.readInt();
        this.star = in.readFloat();
        this.name = in.readString();
        this.time = in.readLong();
        this.pic = in.readString();
        this.startPosition = in.readString();
        this.endPosition = in.readString();
        this.status = in.readInt();
    }

    public static final Parcelable.Creator<TripBean> CREATOR = new Parcelable.Creator<TripBean>() {

        @Override
        public TripBean createFromParcel(Parcel source) {
            return new TripBean(source);
        }

        @Override
        public TripBean[] newArray(int size) {
            return new TripBean[size];
        }
    };
}
