/*
 * Carries three strings read by Gson from the cancelMoney, title and content JSON keys, and makes
 * them Parcelable so they can travel in an Intent or Bundle.
 */
package com.selronor.passenger.order.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 取消订单
 */

public class CancelOrderBean implements Parcelable {

    @SerializedName("cancelMoney")
    public String cancelMoney;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;

    public CancelOrderBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings are written in the same order the Parcel constructor reads them; since
        // all have the same type, a mismatch would swap values silently rather than fail.
        dest.writeString(this.cancelMoney);
        dest.writeString(this.title);
        dest.writeString(this.content);
    }

    protected CancelOrderBean(Parcel in) {
        this.cancelMoney = in.readString();
        this.title = in.readString();
        this.content = in.readString();
    }

    public static final Creator<CancelOrderBean> CREATOR = new Creator<CancelOrderBean>() {
        @Override
        public CancelOrderBean createFromParcel(Parcel source) {
            return new CancelOrderBean(source);
        }

        @Override
        public CancelOrderBean[] newArray(int size) {
            return new CancelOrderBean[size];
        }
    };
}
