/*
 * Sends a share to WeChat, either as a chat message or as a moments post, with the scene fixed by
 * the share type given at construction. share first checks the model and that WeChat is installed,
 * then asks the WxShareModel to build its media message and sends it. Every refusal before sending
 * reaches the listener as a ShareError whose code ShareResult explains. The outcome of a request
 * that was sent is not reported here; it arrives later through the share handler.
 */
package com.selronor.passenger.share.wechat;

import android.content.Context;
import android.content.Intent;

import com.selronor.passenger.R;
import com.selronor.passenger.share.ShareChannel;
import com.selronor.passenger.share.ShareError;
import com.selronor.passenger.share.ShareListener;
import com.selronor.passenger.share.ShareManager;
import com.selronor.passenger.share.model.BaseShareModel;
import com.selronor.passenger.share.model.OriginalShareModel;
import com.selronor.passenger.share.model.WxShareModel;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to a WeChat friend or to the moments. WeChat answers later through WXEntryActivity, which
 * hands the answer to the share handler.
 */
public class WxPackageManager implements ShareChannel {
    private static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    private final ShareManager.ShareType shareType;

    public WxPackageManager(ShareManager.ShareType type) {
        shareType = type;
    }

    @Override
    public void share(Context context, BaseShareModel model, ShareListener listener) {
        // Only a model made by createShareModel can be sent. A null model fails instanceof and
        // gets code 4 (nothing to share); any other model type gets code 0 (content not
        // supported).
        if (!(model instanceof WxShareModel)) {
            onError(listener, model == null ? 4 : 0);
            return;
        }
        // Code 1 when WeChat is not installed; the model is not touched in that case.
        if (!isAvailable(context)) {
            onError(listener, 1);
            return;
        }
        final WxShareModel wxModel = (WxShareModel) model;
        wxModel.getWxMediaMessage(new ShareManager.ShareCallback() {
            @Override
            public void onResult(Object message) {
                if (message == null) {
                    onError(listener, 0);
                    return;
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time is appended to the model's prefix so that two shares of the
                // same model get different ids; for example, a prefix "img" sent at millisecond
                // 1000 gives "img1000".
                req.transaction = wxModel.getTransaction() + System.currentTimeMillis();
                req.message = (WXMediaMessage) message;
                // Only WECHAT_MOMENTS goes to the timeline; every other share type, WECHAT_FRIEND
                // included, goes to a chat session.
                req.scene = shareType == ShareManager.ShareType.WECHAT_MOMENTS
                        ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
                api.registerApp(APP_ID);
                // False means the request did not reach WeChat (code 3). On true nothing is
                // reported here.
                if (!api.sendReq(req)) {
                    onError(listener, 3);
                }
            }

            // The model built no message, which is reported like unsupported content (code 0).
            @Override
            public void onComplete() {
                onError(listener, 0);
            }
        });
    }

    /**
     * Failures are reported only to a non-null listener; with a null listener they pass silently.
     */
    private void onError(ShareListener listener, int code) {
        if (listener != null) {
            listener.onError(new ShareError(code));
        }
    }

    @Override
    public ShareManager.ShareType getShareType() {
        return shareType;
    }

    @Override
    public BaseShareModel createShareModel(OriginalShareModel model) {
        return new WxShareModel(shareType, model);
    }

    @Override
    public boolean isAvailable(Context context) {
        // A new API object is created for each check rather than kept between calls.
        return WXAPIFactory.createWXAPI(context, APP_ID, false).isWXAppInstalled();
    }

    @Override
    public int getNameRes() {
        // The name and the icon are chosen by the same test as the scene, so moments shares have
        // their own label and all other types use the friend label.
        return shareType == ShareManager.ShareType.WECHAT_MOMENTS
                ? R.string.wechat_moments_share_name : R.string.wechat_share_name;
    }

    @Override
    public int getIconRes() {
        return shareType == ShareManager.ShareType.WECHAT_MOMENTS
                ? R.drawable.wechat_moments_share_icon : R.drawable.wechat_share_icon;
    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {

    }
}
