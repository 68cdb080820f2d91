/*
 * Holds a latitude/longitude pair mapped by Gson and parceled as tagged, boxed values rather than
 * raw doubles.
 */
package com.selronor.passenger.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocationBean implements Parcelable {
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes each double and writes a type tag ahead of it, so this layout cannot be
        // read by code that expects two plain doubles, as DriverPositionBean writes them.
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
    }

    public LocationBean() {
    }

    protected LocationBean(Parcel in) {
        // readValue returns an Object that is cast to Double and unboxed; it must read in the same
        // order the values were written.
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());

    }

    public static final Parcelable.Creator<LocationBean> CREATOR = new Parcelable.Creator<LocationBean>() {
        @Override
        public LocationBean createFromParcel(Parcel source) {
            return new LocationBean(source);
        }

        @Override
        public LocationBean[] newArray(int size) {
            return new LocationBean[size];
        }
    };
}
