/*
 * Builds WeChat SDK messages from the share model held in the inherited model field, with one kind
 * for each share type: plain text, image, web page or video. getWxMediaMessage is the entry point:
 * it checks the model's type in a fixed order and hands the finished WXMediaMessage to the
 * caller's callback, while getTransaction returns a matching label for the same type. The image,
 * web page and video builders share one thumbnail rule: a decoded bitmap is scaled to a square
 * thumbnail, and every other case gets the default thumbnail. All builders read the model, so it
 * must be non-null before any build call.
 */
package com.selronor.passenger.share.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.selronor.baselib.util.Utils;
import com.selronor.passenger.share.ImageCache;
import com.selronor.passenger.share.ShareManager;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class WxShareModel extends BaseShareModel {
    public WxShareModel(ShareManager.ShareType type) {
        super(type);
    }

    private static final long serialVersionUID = 2127044212442146937L;
    /**
     * These request codes are read only by getBuildShareModel, which maps each one to its builder.
     */
    private static final int REQUEST_CODE_IMAGE = 1;
    private static final int REQUEST_CODE_WEBPAGE = 2;
    private static final int REQUEST_CODE_VIDEO = 3;
    /**
     * Side length in pixels of the square thumbnail; a 640x480 bitmap is scaled to 128x128, so the
     * aspect ratio is not kept.
     */
    private static final int THUMB_SIZE = 128;

    /**
     * Stores the source model that every type check and builder below reads.
     */
    public WxShareModel(ShareManager.ShareType shareType, OriginalShareModel model) {
        super(shareType);
        this.model = model;
    }


    private boolean hasText() {
        return model.getType() == ShareManager.Type.TEXT;
    }


    /**
     * The summary serves both as the shared text and as the message description; the model's title
     * is not used for text shares.
     */
    private WXMediaMessage buildTextObject() {
        WXMediaMessage msg = new WXMediaMessage();
        WXTextObject textObj = new WXTextObject();
        textObj.text = model.getSummary();
        msg.mediaObject = textObj;
        msg.description = model.getSummary();
        return msg;
    }

    private boolean hasImage() {
        return model.getType() == ShareManager.Type.IMG;
    }

    /**
     * Delivers exactly one result to the callback. When the model has only bitmap bytes, they are
     * decoded into a Bitmap that becomes the thumbnail; when it has nothing at all, getImageObject
     * returns null and the callback receives null.
     */
    private void buildImageObject(ShareManager.ShareCallback callback) {
        // An image by path or URL goes with the default thumbnail.
        if (!TextUtils.isEmpty(model.getImagePath()) || !TextUtils.isEmpty(model.getImageUrl())) {
            callback.onResult(getImageObject(null));
            return;
        }
        if (model.getBitmap() != null) {
            Bitmap mini = ImageCache.decodeBitmap(model.getBitmap());
            callback.onResult(getImageObject(mini));
            // getImageObject has already turned the decoded bitmap into scaled thumbnail bytes, so
            // freeing it here leaves the delivered message unchanged.
            ImageCache.recycle(mini);
        } else {
            callback.onResult(getImageObject(null));
        }
    }

    /**
     * Each source that is present replaces the message built before it, so a bitmap wins over a
     * URL and a URL wins over a path; for example, a model with both a path and bitmap bytes
     * yields an image built from imageData. Returns null when none of the three is set.
     */
    private Object getImageObject(Bitmap thumb) {
        WXMediaMessage msg = null;
        if (!TextUtils.isEmpty(model.getImagePath())) {
            WXImageObject imageObj = new WXImageObject();
            imageObj.setImagePath(model.getImagePath());
            msg = new WXMediaMessage();
            msg.mediaObject = imageObj;
        }
        if (!TextUtils.isEmpty(model.getImageUrl())) {
            WXImageObject imageObj = new WXImageObject();
            // The URL goes into the same imagePath field that setImagePath fills for a local path.
            imageObj.imagePath = model.getImageUrl();
            msg = new WXMediaMessage();
            msg.mediaObject = imageObj;
        }
        if (model.getBitmap() != null) {
            WXImageObject imageObj = new WXImageObject();
            imageObj.imageData = model.getBitmap();
            msg = new WXMediaMessage();
            msg.mediaObject = imageObj;
        }

        if (msg == null) {
            return null;
        }

        // Without a thumbnail, the default thumb drawable is converted to bytes; otherwise the
        // given bitmap is scaled to THUMB_SIZE on each side with filtering before conversion.
        if (thumb == null) {
            byte[] defaultIconByte = ImageCache.toByteArray(ShareTextUtils.getDefaultThumb(Utils.getContext()), false);
            msg.thumbData = defaultIconByte;
        } else {
            Bitmap mini = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            byte[] thumbData = ImageCache.toByteArray(mini, true);
            msg.thumbData = thumbData;
        }

        return msg;
    }


    private boolean hasWebPage() {
        return model.getType() == ShareManager.Type.WEB_PAGE;
    }

    /**
     * Follows the same thumbnail rule as buildImageObject, with one onResult call. Unlike the
     * image case, the result is never null, because the page object is always built from the H5
     * link.
     */
    private void buildWebPageObject(ShareManager.ShareCallback callback) {
        // A thumbnail by path or URL is not loaded; the page goes with the default one.
        if (!TextUtils.isEmpty(model.getImagePath()) || !TextUtils.isEmpty(model.getImageUrl())) {
            callback.onResult(getWebPageObject(null));
            return;
        }
        if (model.getBitmap() != null) {
            Bitmap mini = ImageCache.decodeBitmap(model.getBitmap());
            callback.onResult(getWebPageObject(mini));
            ImageCache.recycle(mini);
        } else {
            callback.onResult(getWebPageObject(null));
        }
    }

    /**
     * Draws the drawable at its intrinsic size onto a new bitmap. It picks ARGB_8888 when the
     * drawable is not opaque, so transparency is kept, and the smaller RGB_565 when it is opaque.
     * Needs a positive intrinsic width and height, since createBitmap rejects sizes of zero or
     * less.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * The model's H5 link becomes the page URL; title and summary pass through the ShareTextUtils
     * limits before they are set.
     */
    private WXMediaMessage getWebPageObject(Bitmap thumb) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = model.getH5Link();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        String title = ShareTextUtils.limitTitle(model.getTitle());
        String desc = ShareTextUtils.limitDescription(model.getSummary());
        msg.title = title;
        msg.description = desc;

        if (thumb == null) {
            byte[] defaultIconByte = ImageCache.toByteArray(ShareTextUtils.getDefaultThumb(Utils.getContext()), false);
            msg.thumbData = defaultIconByte;
        } else {
            Bitmap mini = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            byte[] thumbData = ImageCache.toByteArray(mini, true);
            msg.thumbData = thumbData;
        }

        return msg;
    }


    /**
     * Same layout as getWebPageObject, except that the H5 link is sent as the video URL of a
     * WXVideoObject.
     */
    private Object getVideoObject(Bitmap thumb) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = model.getH5Link();
        WXMediaMessage msg = new WXMediaMessage(video);
        String title = ShareTextUtils.limitTitle(model.getTitle());
        String desc = ShareTextUtils.limitDescription(model.getSummary());
        msg.title = title;
        msg.description = desc;

        if (thumb == null) {
            byte[] defaultIconByte = ImageCache.toByteArray(ShareTextUtils.getDefaultThumb(Utils.getContext()), false);
            msg.thumbData = defaultIconByte;
        } else {
            Bitmap mini = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            byte[] thumbData = ImageCache.toByteArray(mini, true);
            msg.thumbData = thumbData;
        }

        return msg;
    }

    private boolean hasVideo() {
        return model.getType() == ShareManager.Type.VIDEO;
    }

    private void buildVideoObject(ShareManager.ShareCallback callback) {
        // This check tests for null rather than emptiness, so an empty path or URL also takes
        // this branch: a thumbnail by path or URL is not loaded, the default one goes instead.
        if (model.getImagePath() != null || model.getImageUrl() != null) {
            callback.onResult(getVideoObject(null));
            return;
        }
        if (model.getBitmap() != null) {
            Bitmap mini = ImageCache.decodeBitmap(model.getBitmap());
            callback.onResult(getVideoObject(mini));
            ImageCache.recycle(mini);
        } else {
            callback.onResult(getVideoObject(null));
        }
    }


    private boolean hasMusic() {
        return false;
    }

    private WXMediaMessage buildMusicObject() {
        return null;
    }

    /**
     * Returns at once for a null callback. Types are checked in the order text, image, web page,
     * music, video; each matched type leads to one onResult call, and a type that matches none
     * gets onComplete with no message.
     */
    public void getWxMediaMessage(ShareManager.ShareCallback callback) {
        if (callback == null) {
            return;
        }

        if (hasText()) {
            callback.onResult(buildTextObject());
        } else if (hasImage()) {
            buildImageObject(callback);
        } else if (hasWebPage()) {
            buildWebPageObject(callback);
        } else if (hasMusic()) {
            callback.onResult(buildMusicObject());
        } else if (hasVideo()) {
            buildVideoObject(callback);
        } else {
            callback.onComplete();
        }

    }

    /**
     * Checks types in the same order as getWxMediaMessage; a type that matches none of the checks
     * gives an empty string.
     */
    public String getTransaction() {
        if (hasText()) {
            return "text";
        } else if (hasImage()) {
            return "img";
        } else if (hasWebPage()) {
            return "webpage";
        } else if (hasMusic()) {
            return "music";
        } else if (hasVideo()) {
            return "video";
        }
        return "";
    }

    /**
     * Passes the thumbnail through to the builder chosen by the code; an unknown code gives null.
     */
    private Object getBuildShareModel(int type, Bitmap thumb) {
        if (type == REQUEST_CODE_WEBPAGE) {
            return getWebPageObject(thumb);
        } else if (type == REQUEST_CODE_IMAGE) {
            return getImageObject(thumb);
        } else if (type == REQUEST_CODE_VIDEO) {
            return getVideoObject(thumb);
        }
        return null;
    }

}
