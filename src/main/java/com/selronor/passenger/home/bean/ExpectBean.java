/*
 * Bundles an estimate made of an expected distance, a list of CostsBean entries, a total and a
 * time string; Gson fills it from JSON, and each nested CostsBean is parceled through that class's
 * own code and CREATOR.
 */
package com.selronor.passenger.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExpectBean implements Parcelable {

    @SerializedName("expectDistance")
    public double expectDistance;
    @SerializedName("costs")
    public List<CostsBean> costsList;
    @SerializedName("total")
    public double total;
    @SerializedName("expectTime")
    public String expectTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is costsList, total, expectTime, expectDistance, not the declaration order,
        // and the Parcel constructor must read in that same order.
        dest.writeTypedList(this.costsList);
        dest.writeDouble(this.total);
        dest.writeString(this.expectTime);
        dest.writeDouble(this.expectDistance);
    }

    public ExpectBean() {
    }

    protected ExpectBean(Parcel in) {
        // A null list written by writeTypedList comes back as null here, and an empty list comes
        // back as an empty ArrayList.
        this.costsList = in.createTypedArrayList(CostsBean.CREATOR);
        this.total = in.readDouble();
        this.expectTime = in.readString();
        expectDistance=in.readDouble();
    }

    public static final Parcelable.Creator<ExpectBean> CREATOR = new Parcelable.Creator<ExpectBean>() {
        @Override
        public ExpectBean createFromParcel(Parcel source) {
            return new ExpectBean(source);
        }

        @Override
        public ExpectBean[] newArray(int size) {
            return new ExpectBean[size];
        }
    };
}
