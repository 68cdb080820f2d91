/*
 * Describes one cancellation reason row as Gson reads it from JSON, plus a local selection flag.
 * Being Parcelable lets a list of these go into a Bundle, which is how the reason screen receives
 * them.
 */
package com.selronor.passenger.order.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 取消理由
 */

public class CleanBean implements Parcelable{

    @SerializedName("id")
    public int id;
    @SerializedName("type")
    public int type;
    @SerializedName("cancelReason")
    public String cancelReason;
    @SerializedName("operationUser")
    public String operationUser;
    @SerializedName("operationReason")
    public String operationReason;
    @SerializedName("operationTime")
    public String operationTime;
    @SerializedName("addTime")
    public String addTime;

    /**
     * Selection state set by the reason list's item click handler; it is also written into the
     * Parcel, so a selection survives passing the list through a Bundle.
     */
    public boolean isCheck;    //是否选中

    public CleanBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.cancelReason);
        dest.writeString(this.operationUser);
        dest.writeString(this.operationReason);
        dest.writeString(this.operationTime);
        dest.writeString(this.addTime);
        // The flag is stored last, as a byte, 1 for true and 0 for false; the constructor reads it
        // last and treats any nonzero byte as true.
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
    }

    protected CleanBean(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.cancelReason = in.readString();
        this.operationUser = in.readString();
        this.operationReason = in.readString();
        this.operationTime = in.readString();
        this.addTime = in.readString();
        this.isCheck = in.readByte() != 0;
    }

    public static final Creator<CleanBean> CREATOR = new Creator<CleanBean>() {
        @Override
        public CleanBean createFromParcel(Parcel source) {
            return new CleanBean(source);
        }

        @Override
        public CleanBean[] newArray(int size) {
            return new CleanBean[size];
        }
    };
}
