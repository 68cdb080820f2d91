/*
 * Flattens one order into a single object: ids for the order, driver and passenger; car and driver
 * details; start and end coordinates with their place strings; expected distance and time; payment
 * and cancellation amounts; and status codes. Gson fills it from JSON by the keys in
 * @SerializedName, and it travels through Parcels field by field. Both writeToParcel and the
 * Parcel constructor walk the fields in declaration order, so a new field must go at the same
 * position in all three places.
 */
package com.selronor.passenger.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OrderInfoBean implements Parcelable {
    @SerializedName("orderId")
    public int orderId;
    @SerializedName("cancelMoney")
    public double cancelMoney;
    @SerializedName("cancelType")
    public int cancelType;
    @SerializedName("carBrand")
    public String carBrand;
    @SerializedName("carCode")
    public String carCode;
    @SerializedName("carColor")
    public String carColor;
    @SerializedName("carName")
    public String carName;
    /**
     * Kept as a long and written with writeLong; narrowing it to int would mean changing both
     * parcel methods and could truncate large values.
     */
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("driverId")
    public int driverId;
    @SerializedName("dName")
    public String dName;
    @SerializedName("dPhone")
    public String dPhone;
    @SerializedName("dPic")
    public String dPic;
    /**
     * A float written with writeFloat; its type must match on both parcel sides, since a mismatch
     * misaligns every field read after it.
     */
    @SerializedName("dStar")
    public float dStar;
    @SerializedName("endLatitude")
    public double endLatitude;
    @SerializedName("endLongitude")
    public double endLongitude;
    @SerializedName("endPosition")
    public String endPosition;
    @SerializedName("expectDistance")
    public double expectDistance;
    /**
     * Unlike ExpectBean, which stores expectTime as a String, this expectTime is a double, so
     * values copied between the two need conversion.
     */
    @SerializedName("expectTime")
    public double expectTime;
    @SerializedName("passengerId")
    public int passengerId;
    @SerializedName("payMoney")
    public double payMoney;
    @SerializedName("service")
    public int service;
    @SerializedName("startLatitude")
    public double startLatitude;
    @SerializedName("startLongitude")
    public double startLongitude;
    @SerializedName("startPosition")
    public String startPosition;
    @SerializedName("status")
    public int status;
    @SerializedName("orderNo")
    public String orderNo;

    /**
     * Gson builds instances through this no-argument constructor; fields missing from the JSON
     * stay 0, 0.0 or null.
     */
    public OrderInfoBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in declaration order; strings go through writeString, which also accepts
     * null, so unset text fields round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.orderId);
        dest.writeDouble(this.cancelMoney);
        dest.writeInt(this.cancelType);
        dest.writeString(this.carBrand);
        dest.writeString(this.carCode);
        dest.writeString(this.carColor);
        dest.writeString(this.carName);
        dest.writeLong(this.createTime);
        dest.writeInt(this.driverId);
        dest.writeString(this.dName);
        dest.writeString(this.dPhone);
        dest.writeString(this.dPic);
        dest.writeFloat(this.dStar);
        dest.writeDouble(this.endLatitude);
        dest.writeDouble(this.endLongitude);
        dest.writeString(this.endPosition);
        dest.writeDouble(this.expectDistance);
        dest.writeDouble(this.expectTime);
        dest.writeInt(this.passengerId);
        dest.writeDouble(this.payMoney);
        dest.writeInt(this.service);
        dest.writeDouble(this.startLatitude);
        dest.writeDouble(this.startLongitude);
        dest.writeString(this.startPosition);
        dest.writeInt(this.status);
        dest.writeString(this.orderNo);
    }

    /**
     * Must read the same type at the same position as writeToParcel wrote it: 26 fields of ints,
     * doubles, a long, a float and strings, in declaration order.
     */
    protected OrderInfoBean(Parcel in) {
        this.orderId = in.readInt();
        this.cancelMoney = in.readDouble();
        this.cancelType = in.readInt();
        this.carBrand = in.readString();
        this.carCode = in.readString();
        this.carColor = in.readString();
        this.carName = in.readString();
        this.createTime = in.readLong();
        this.driverId = in.readInt();
        this.dName = in.readString();
        this.dPhone = in.readString();
        this.dPic = in.readString();
        this.dStar = in.readFloat();
        this.endLatitude = in.readDouble();
        this.endLongitude = in.readDouble();
        this.endPosition = in.readString();
        this.expectDistance = in.readDouble();
        this.expectTime = in.readDouble();
        this.passengerId = in.readInt();
        this.payMoney = in.readDouble();
        this.service = in.readInt();
        this.startLatitude = in.readDouble();
        this.startLongitude = in.readDouble();
        this.startPosition = in.readString();
        this.status = in.readInt();
        this.orderNo = in.readString();
    }

    public static final Parcelable.Creator<OrderInfoBean> CREATOR = new Parcelable.Creator<OrderInfoBean>() {
        @Override
        public OrderInfoBean createFromParcel(Parcel source) {
            return new OrderInfoBean(source);
        }

        @Override
        public OrderInfoBean[] newArray(int size) {
            return new OrderInfoBean[size];
        }
    };
}
