/*
 * Holds one notice, with its driver and passenger ids, as Gson maps it from JSON, and makes it
 * Parcelable. The seven fields go out in writeToParcel and come back in the constructor in one
 * shared order, which both methods must keep.
 */
package com.selronor.passenger.message.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NoticeBean implements Parcelable {
    @SerializedName("id")
    public Long id;
    @SerializedName("driverId")
    public Long driverId;
    @SerializedName("passengerId")
    public Long passengerId;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("status")
    public int status;
    @SerializedName("addTime")
    public Long addTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three ids and addTime are boxed Longs written with writeValue, so a null survives.
        // status is a primitive int written with writeInt and defaults to 0 when the JSON lacks
        // it.
        dest.writeValue(this.id);
        dest.writeValue(this.driverId);
        dest.writeValue(this.passengerId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.status);
        dest.writeValue(this.addTime);
    }

    public NoticeBean() {
    }

    /**
     * Reads must follow the write order exactly: id, driverId, passengerId, title, content,
     * status, addTime.
     */
    protected NoticeBean(Parcel in) {
        this.id = ((Long) in.readValue(Long.class.getClassLoader()));
        this.driverId = ((Long) in.readValue(Long.class.getClassLoader()));
        this.passengerId = ((Long) in.readValue(Long.class.getClassLoader()));
        this.title = in.readString();
        this.content = in.readString();
        this.status = in.readInt();
        this.addTime = ((Long) in.readValue(Long.class.getClassLoader()));
    }

    public static final Parcelable.Creator<NoticeBean> CREATOR = new Parcelable.Creator<NoticeBean>() {
        @Override
        public NoticeBean createFromParcel(Parcel source) {
            return new NoticeBean(source);
        }

        @Override
        public NoticeBean[] newArray(int size) {
            return new NoticeBean[size];
        }
    };
}
