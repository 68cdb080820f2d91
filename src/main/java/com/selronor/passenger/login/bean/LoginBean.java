/*
 * Holds a login response that Gson fills from the JSON keys "passenger" and "token". It is
 * Parcelable so it can travel in an Intent or Bundle. writeToParcel and the Parcel constructor
 * must handle the fields in the same order: user, then token.
 */
package com.selronor.passenger.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selronor.commonlibrary.database.entity.UserInfoBean;

public class LoginBean implements Parcelable {
    @SerializedName("passenger")
    public UserInfoBean mUser;
    @SerializedName("token")
    public String mToken;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The user is written as a nested Parcelable, so the constructor reads it back with
        // UserInfoBean's class loader.
        dest.writeParcelable(this.mUser, flags);
        dest.writeString(this.mToken);
    }

    public LoginBean() {
    }

    protected LoginBean(Parcel in) {
        this.mUser = in.readParcelable(UserInfoBean.class.getClassLoader());
        this.mToken = in.readString();
    }

    public static final Parcelable.Creator<LoginBean> CREATOR = new Parcelable.Creator<LoginBean>() {
        @Override
        public LoginBean createFromParcel(Parcel source) {
            return new LoginBean(source);
        }

        @Override
        public LoginBean[] newArray(int size) {
            return new LoginBean[size];
        }
    };
}
