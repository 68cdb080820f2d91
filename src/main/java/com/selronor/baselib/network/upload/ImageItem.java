package com.selronor.baselib.network.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels exactly the MediaItem fields and adds none, so the field order is set by MediaItem; only
 * the reported file type differs.
 */
public class ImageItem extends MediaItem implements Parcelable{


    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        //从Parcel中读取字段创建对象
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };


    public ImageItem() {
    }

    protected ImageItem(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
//将字段中的值写入Parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getFileType() {
        return "image/*";
    }

}
