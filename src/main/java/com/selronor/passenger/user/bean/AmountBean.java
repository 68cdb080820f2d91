/*
 * Holds one amount record: a name, a money string that Gson maps from the JSON key account, and a
 * long time. Implementing Parcelable lets it be passed in an Intent or Bundle.
 */
package com.selronor.passenger.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AmountBean implements Parcelable {
    @SerializedName("name")
    public String name;

    @SerializedName("account")
    public String money;

    @SerializedName("time")
    public long time;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.money);
        dest.writeLong(this.time);
    }

    public AmountBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other puts values into the wrong fields.
     */
    protected AmountBean(Parcel in) {
        this.name = in.readString();
        this.money = in.readString();
        this.time = in.readLong();
    }

    public static final Parcelable.Creator<AmountBean> CREATOR = new Parcelable.Creator<AmountBean>() {

        @Override
        public AmountBean createFromParcel(Parcel source) {
            return new AmountBean(source);
        }

        @Override
        public AmountBean[] newArray(int size) {
            return new AmountBean[size];
        }
    };
}
