/*
 * Carries one latitude/longitude pair, filled by Gson from the matching JSON keys and written to a
 * Parcel as two plain doubles, latitude first.
 */
package com.selronor.passenger.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DriverPositionBean implements Parcelable {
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
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    public DriverPositionBean() {
    }

    /**
     * Reads latitude then longitude to mirror writeToParcel; both are primitives, so a key absent
     * from the JSON leaves 0.0 rather than null.
     */
    protected DriverPositionBean(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<DriverPositionBean> CREATOR = new Parcelable.Creator<DriverPositionBean>() {
        @Override
        public DriverPositionBean createFromParcel(Parcel source) {
            return new DriverPositionBean(source);
        }

        @Override
        public DriverPositionBean[] newArray(int size) {
            return new DriverPositionBean[size];
        }
    };
}
