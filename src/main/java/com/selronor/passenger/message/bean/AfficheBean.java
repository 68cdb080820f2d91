/*
 * Holds one announcement that Gson fills from the JSON keys in the annotations, and makes it
 * Parcelable. writeToParcel and the Parcel constructor walk the eleven fields in the same order.
 * Adding, removing or moving a field means changing both methods.
 */
package com.selronor.passenger.message.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AfficheBean implements Parcelable {
    @SerializedName("id")
    public Long id;
    @SerializedName("type")
    public int type;
    @SerializedName("mainTitle")
    public String mainTitle;
    @SerializedName("subTitle")
    public String subTitle;
    @SerializedName("thumbnail")
    public String thumbnail;
    @SerializedName("browse")
    public String browse;
    @SerializedName("operationUser")
    public String operationUser;
    @SerializedName("operationReason")
    public String operationReason;
    @SerializedName("operationTime")
    public Long operationTime;
    @SerializedName("addTime")
    public Long addTime;
    @SerializedName("content")
    public String content;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boxed Long fields use writeValue, which stores a type tag with the value, so a null
        // id or time survives the round trip. readValue returns Object, hence the Long casts in
        // the constructor.
        dest.writeValue(this.id);
        // type is a primitive int written with writeInt; if the JSON lacks the key, it stays 0.
        dest.writeInt(this.type);
        dest.writeString(this.mainTitle);
        dest.writeString(this.subTitle);
        dest.writeString(this.thumbnail);
        dest.writeString(this.browse);
        dest.writeString(this.operationUser);
        dest.writeString(this.operationReason);
        dest.writeValue(this.operationTime);
        dest.writeValue(this.addTime);
        // content is written last and read last. AfficheFragment hands it to the web view when the
        // item is tapped.
        dest.writeString(this.content);
    }

    public AfficheBean() {
    }

    protected AfficheBean(Parcel in) {
        this.id = ((Long) in.readValue(Long.class.getClassLoader()));
        this.type = in.readInt();
        this.mainTitle = in.readString();
        this.subTitle = in.readString();
        this.thumbnail = in.readString();
        this.browse = in.readString();
        this.operationUser = in.readString();
        this.operationReason = in.readString();
        this.operationTime = ((Long) in.readValue(Long.class.getClassLoader()));
        this.addTime = ((Long) in.readValue(Long.class.getClassLoader()));
        this.content = in.readString();
    }

    public static final Parcelable.Creator<AfficheBean> CREATOR = new Parcelable.Creator<AfficheBean>() {
        @Override
        public AfficheBean createFromParcel(Parcel source) {
            return new AfficheBean(source);
        }

        @Override
        public AfficheBean[] newArray(int size) {
            return new AfficheBean[size];
        }
    };
}
