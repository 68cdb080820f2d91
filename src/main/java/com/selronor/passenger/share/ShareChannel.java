package com.selronor.passenger.share;

import android.content.Context;
import android.content.Intent;

import com.selronor.passenger.share.model.BaseShareModel;
import com.selronor.passenger.share.model.OriginalShareModel;

/**
 * A way of sharing, listed on the share screen with its name and icon.
 */
public interface ShareChannel {

    void share(Context context, BaseShareModel model, ShareListener listener);

    ShareManager.ShareType getShareType();

    /**
     * The model in the form this channel shares.
     */
    BaseShareModel createShareModel(OriginalShareModel model);

    boolean isAvailable(Context context);

    int getNameRes();

    int getIconRes();

    void onResume(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();
}
