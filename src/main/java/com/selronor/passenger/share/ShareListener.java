package com.selronor.passenger.share;

import android.os.Bundle;

/**
 * Hears how a share ended.
 */
public interface ShareListener {

    void onSuccess(Bundle data);

    void onCancel();

    void onError(ShareResult result);
}
