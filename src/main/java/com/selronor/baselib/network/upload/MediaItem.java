/*
 * Holds a local media file's URL, path and pixel size, and carries them across Parcel boundaries.
 * Reading and writing walk the same four fields in the same order, and the File is built lazily
 * from the path on first request.
 */
package com.selronor.baselib.network.upload;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class MediaItem implements Parcelable {

    public String mLocalUrl;
    public String mLocalPath;
    public int width;
    public int height;

    /**
     * Not written to the Parcel and not used in equals or hashCode; a restored item rebuilds it
     * from mLocalPath through getFile.
     */
    public File mFile;

    public String getFileType() {
        return "*/*";
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public MediaItem() {
    }

    protected MediaItem(Parcel in) {
        // Must read in the exact order writeToParcel writes: url, path, width, height.
        this.mLocalUrl = in.readString();
        this.mLocalPath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mLocalUrl);
        dest.writeString(this.mLocalPath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public File getFile() {
        if (mFile == null) {
            // Created once and cached, so later changes to mLocalPath do not reach an already
            // cached File.
            mFile = new File(mLocalPath);
        }
        return mFile;
    }

    public String getFileSize() {
        // Joins the dimensions rather than giving a byte count, e.g. width 640 and height 480 give
        // 640_480.
        return width + "_" + height;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaItem)) return false;
        MediaItem mediaItem = (MediaItem) o;

        if (width != mediaItem.width) return false;
        if (height != mediaItem.height) return false;
        if (mLocalUrl != null ? !mLocalUrl.equals(mediaItem.mLocalUrl) : mediaItem.mLocalUrl != null)
            return false;
        return mLocalPath != null ? mLocalPath.equals(mediaItem.mLocalPath) : mediaItem.mLocalPath == null;

    }

    @Override
    public int hashCode() {
        int result = mLocalUrl != null ? mLocalUrl.hashCode() : 0;
        result = 31 * result + (mLocalPath != null ? mLocalPath.hashCode() : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
    public String mLocalZipPath(){
        return mLocalPath;
    }
}
