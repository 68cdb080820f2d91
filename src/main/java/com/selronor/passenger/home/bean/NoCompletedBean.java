/*
 * Holds an order id and a type as ints, set by Gson from JSON and parceled as orderId then type.
 */
package com.selronor.passenger.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NoCompletedBean implements Parcelable {
    /**
     * Here orderId is an int, whereas CostsBean holds orderId as a String, so values passed
     * between the two need a conversion.
     */
    @SerializedName("orderId")
    public int orderId;
    @SerializedName("type")
    public int type;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.orderId);
        dest.writeInt(this.type);
    }

    public NoCompletedBean() {
    }

    protected NoCompletedBean(Parcel in) {
        this.orderId = in.readInt();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<NoCompletedBean> CREATOR = new Parcelable.Creator<NoCompletedBean>() {
        @Override
        public NoCompletedBean createFromParcel(Parcel source) {
            return new NoCompletedBean(source);
        }

        @Override
        public NoCompletedBean[] newArray(int size) {
            return new NoCompletedBean[size];
        }
    };
}
