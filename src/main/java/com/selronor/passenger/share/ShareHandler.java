package com.selronor.passenger.share;

import android.os.Bundle;

/**
 * Hands the answer of a channel that reports later (WeChat, through WXEntryActivity) on to the
 * listener of the share in progress; without one the answer is dropped.
 */
public class ShareHandler implements ShareListener {

    private ShareListener listener;

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Bundle data) {
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onError(ShareResult result) {
        if (listener != null) {
            listener.onError(result);
        }
    }
}
