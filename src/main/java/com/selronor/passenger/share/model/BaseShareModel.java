package com.selronor.passenger.share.model;

import com.selronor.passenger.share.ShareManager;

import java.io.Serializable;

/**
 * The shared content in the form of one channel.
 */
public class BaseShareModel implements Serializable {

    protected final ShareManager.ShareType shareType;
    public OriginalShareModel model;

    public BaseShareModel(ShareManager.ShareType shareType) {
        this.shareType = shareType;
    }
}
