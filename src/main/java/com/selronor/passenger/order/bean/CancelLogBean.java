/*
 * Carries a cancellation record, an int id plus an order number, filled by Gson from the JSON keys
 * named in the annotations and passed between Android components as a Parcelable.
 */
package com.selronor.passenger.order.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 取消订单信息
 */

public class CancelLogBean implements Parcelable{

    @SerializedName("cancelId")
    public int cancelId;
    @SerializedName("orderNo")
    public String orderNo;

    public CancelLogBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: the int first, then the string, or
        // reading back would assign the values to the wrong fields.
        dest.writeInt(this.cancelId);
        dest.writeString(this.orderNo);
    }

    protected CancelLogBean(Parcel in) {
        this.cancelId = in.readInt();
        this.orderNo = in.readString();
    }

    public static final Creator<CancelLogBean> CREATOR = new Creator<CancelLogBean>() {
        @Override
        public CancelLogBean createFromParcel(Parcel source) {
            return new CancelLogBean(source);
        }

        @Override
        public CancelLogBean[] newArray(int size) {
            return new CancelLogBean[size];
        }
    };
}
