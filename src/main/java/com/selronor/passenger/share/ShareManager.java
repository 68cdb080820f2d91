package com.selronor.passenger.share;

import android.content.Context;

/**
 * The kinds of content and channels of sharing, and the handler that a channel's answer, such as
 * WeChat's, reaches.
 */
public class ShareManager {

    /**
     * What is shared.
     */
    public enum Type {
        TEXT, IMG, WEB_PAGE, VIDEO
    }

    /**
     * Where it is shared.
     */
    public enum ShareType {
        WECHAT_FRIEND, WECHAT_MOMENTS, SMS
    }

    /**
     * Receives the message a share model builds for its channel; onComplete when it builds none.
     */
    public interface ShareCallback {
        void onResult(Object message);

        void onComplete();
    }

    private static final ShareHandler shareHandler = new ShareHandler();

    /**
     * The handler of the share in progress; the share screen sets its listener.
     */
    public static ShareHandler getShareHandler(Context context) {
        return shareHandler;
    }
}
