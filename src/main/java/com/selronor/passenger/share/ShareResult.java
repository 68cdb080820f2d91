package com.selronor.passenger.share;

/**
 * A share that did not succeed. Codes: 0 the channel cannot share this content, 1 the channel's
 * app is not installed, 2 the channel needs an activity, 3 the channel's app refused it, 4 there
 * is nothing to share.
 */
public class ShareResult {

    public final int code;

    public ShareResult(int code) {
        this.code = code;
    }

    /**
     * What the user is told.
     */
    public String getMessage() {
        switch (code) {
            case 0:
                return "不支持分享该内容";
            case 1:
                return "未安装该应用，无法分享";
            case 3:
                return "分享被拒绝";
            case 4:
                return "没有可分享的内容";
            default:
                return "分享失败";
        }
    }
}
