package com.selronor.passenger.share.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selronor.passenger.R;
import com.selronor.passenger.share.ImageCache;
import com.selronor.passenger.share.ShareManager;

/**
 * Builds share models and keeps their texts within WeChat's limits.
 */
public class ShareTextUtils {

    private static final int MAX_TITLE = 512;
    private static final int MAX_DESCRIPTION = 1024;

    /**
     * A model of the given type; the bitmap, if any, is kept as bytes.
     */
    public static OriginalShareModel createModel(ShareManager.Type type, String title, String summary,
                                                 String h5Link, Bitmap bitmap, Context context) {
        byte[] data = bitmap == null ? null : ImageCache.toByteArray(bitmap, false);
        return new OriginalShareModel(type, title, summary, h5Link, data);
    }

    public static String limitTitle(String title) {
        return limit(title, MAX_TITLE);
    }

    public static String limitDescription(String description) {
        return limit(description, MAX_DESCRIPTION);
    }

    private static String limit(String text, int max) {
        return text == null || text.length() <= max ? text : text.substring(0, max);
    }

    /**
     * The app's icon, the thumbnail of a share without an image.
     */
    public static Bitmap getDefaultThumb(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
    }
}
