package com.selronor.passenger.share.model;

import com.selronor.passenger.share.ShareManager;

import java.io.Serializable;

/**
 * What the app shares, before a channel puts it in its own form. The image is kept as bytes so
 * that the model travels in an intent.
 */
public class OriginalShareModel implements Serializable {

    private ShareManager.Type type;
    private final String title;
    private final String summary;
    private final String h5Link;
    private final byte[] bitmap;
    private String imagePath;
    private String imageUrl;

    public OriginalShareModel(ShareManager.Type type, String title, String summary, String h5Link, byte[] bitmap) {
        this.type = type;
        this.title = title;
        this.summary = summary;
        this.h5Link = h5Link;
        this.bitmap = bitmap;
    }

    public ShareManager.Type getType() {
        return type;
    }

    public void setType(ShareManager.Type type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getH5Link() {
        return h5Link;
    }

    public byte[] getBitmap() {
        return bitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
