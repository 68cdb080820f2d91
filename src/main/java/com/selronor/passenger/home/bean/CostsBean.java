/*
 * Holds one priced entry tied to an order (id, order id, type, name and amount) that Gson fills
 * from the JSON keys given in @SerializedName, and that Android passes between components as a
 * Parcelable rebuilt through CREATOR.
 */
package com.selronor.passenger.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CostsBean implements Parcelable {
    @SerializedName("id")
    public int id;
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("type")
    public int type;
    @SerializedName("name")
    public String name;
    @SerializedName("money")
    public double money;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.orderId);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeDouble(this.money);
    }

    public CostsBean() {
    }

    /**
     * Reads id, orderId, type, name and money in exactly the order writeToParcel wrote them;
     * changing one side without the other shifts every later value.
     */
    protected CostsBean(Parcel in) {
        this.id = in.readInt();
        this.orderId = in.readString();
        this.type = in.readInt();
        this.name = in.readString();
        this.money = in.readDouble();
    }

    public static final Parcelable.Creator<CostsBean> CREATOR = new Parcelable.Creator<CostsBean>() {
        @Override
        public CostsBean createFromParcel(Parcel source) {
            return new CostsBean(source);
        }

        @Override
        public CostsBean[] newArray(int size) {
            return new CostsBean[size];
        }
    };
}
