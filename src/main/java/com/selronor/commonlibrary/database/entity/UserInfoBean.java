/*
 * Carries the user as the server sends it, with public fields filled by Gson. It implements
 * Parcelable so it can travel in an Intent or Bundle. The protected constructor reads fields in
 * exactly the order writeToParcel writes them, and CREATOR lets Android rebuild instances through
 * that constructor.
 */
package com.selronor.commonlibrary.database.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user as the server sends it (inside the login answer and from getUserInfo). Gender is "1"
 * for a man and "2" for a woman.
 */
public class UserInfoBean implements Parcelable {
    /**
     * Here the id is a plain int, while DBUser uses a nullable Long.
     */
    public int id;
    public String phone;
    public String nickName;
    public String pic;
    public String age;
    public String gender;
    public double balance;
    public String payPassword;

    /**
     * Gson and callers use this empty constructor.
     */
    public UserInfoBean() {
    }

    /**
     * Read order must stay identical to writeToParcel, because a Parcel has no field names.
     */
    protected UserInfoBean(Parcel in) {
        this.id = in.readInt();
        this.phone = in.readString();
        this.nickName = in.readString();
        this.pic = in.readString();
        this.age = in.readString();
        this.gender = in.readString();
        this.balance = in.readDouble();
        this.payPassword = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.phone);
        dest.writeString(this.nickName);
        dest.writeString(this.pic);
        dest.writeString(this.age);
        dest.writeString(this.gender);
        dest.writeDouble(this.balance);
        dest.writeString(this.payPassword);
    }

    /**
     * Android looks up this static field by name to unparcel the class.
     */
    public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        @Override
        public UserInfoBean createFromParcel(Parcel source) {
            return new UserInfoBean(source);
        }

        @Override
        public UserInfoBean[] newArray(int size) {
            // Used when an array of these is unparcelled.
            return new UserInfoBean[size];
        }
    };
}
