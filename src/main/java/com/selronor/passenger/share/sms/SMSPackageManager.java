/*
 * Share channel that hands a model's summary and link to the device's SMS app. share rejects a
 * null model; doShare then checks, in order, that the model is an SMSShareModel, that the channel
 * is available and that the context is an Activity. The first failed check is reported to the
 * listener as a numbered ShareError. createShareModel produces the SMSShareModel that doShare
 * accepts.
 */
package com.selronor.passenger.share.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selronor.passenger.R;
import com.selronor.passenger.share.ShareChannel;
import com.selronor.passenger.share.ShareError;
import com.selronor.passenger.share.ShareListener;
import com.selronor.passenger.share.ShareManager;
import com.selronor.passenger.share.model.BaseShareModel;
import com.selronor.passenger.share.model.OriginalShareModel;

public class SMSPackageManager implements ShareChannel {
    private final ShareManager.ShareType shareType;

    public SMSPackageManager(ShareManager.ShareType type) {
        shareType = type;
    }

    @Override
    public void share(Context context, BaseShareModel model, ShareListener listener) {
        if (model == null) {
            if(listener != null) {
                listener.onError(new ShareError(4));
            }
            return;
        }

        doShare(context, model, listener);
    }

    private void doShare(Context context, BaseShareModel model, ShareListener listener) {
        if (!(model instanceof SMSShareModel)) {
            if (listener != null) {
                listener.onError(new ShareError(0));
            }
            return;
        }

        if (!isAvailable(context)) {
            if (listener != null) {
                listener.onError(new ShareError(1));
            }
            return;
        }

        if (!(context instanceof Activity)) {
            if (listener != null) {
                listener.onError(new ShareError(2));
            }
            return;
        }

        Activity activity = (Activity) context;
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:"));
        // Summary and link are joined with no separator, so a summary without a trailing space
        // runs straight into the URL; a null part appears as the text null.
        sendIntent.putExtra("sms_body", model.model.getSummary() + model.model.getH5Link());
        activity.startActivity(sendIntent);
        // The calling activity is closed right after the SMS screen is launched.
        activity.finish();
    }

    @Override
    public ShareManager.ShareType getShareType() {
        return shareType;
    }

    @Override
    public BaseShareModel createShareModel(OriginalShareModel model) {
        // Changes the caller's own model to TEXT before wrapping it, so the caller sees the new
        // type as well.
        model.setType(ShareManager.Type.TEXT);
        return new SMSShareModel(shareType, model);
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public int getNameRes() {
        return R.string.sms_share_name;
    }

    @Override
    public int getIconRes() {
        return R.drawable.sms_share_icon_selector;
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

    /**
     * This is a non-static inner class, so each instance is created through a manager instance, as
     * createShareModel does. It only stores the original model.
     */
    public class SMSShareModel extends BaseShareModel {

        public SMSShareModel(ShareManager.ShareType type, OriginalShareModel originalShareModel) {
            super(type);
            super.model = originalShareModel;
        }
    }

}
