package com.selronor.component.ptr;

import android.content.Context;
import android.util.AttributeSet;

import com.selronor.component.ptr.header.PtrClassicDefaultHeader;

/**
 * A {@link PtrFrameLayout} with the classic header: a state line and the time of the last
 * successful refresh, kept under a key.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    private PtrClassicDefaultHeader header;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new PtrClassicDefaultHeader(context);
        setHeaderView(header);
        addPtrUIHandler(header);
    }

    /**
     * The key under which the time of the last refresh is kept.
     */
    public void setLastUpdateTimeKey(String key) {
        header.setLastUpdateTimeKey(key);
    }

    /**
     * The time of the last successful refresh under the key, 0 if none.
     */
    public long getLastUpdateTime() {
        return header.getLastUpdateTime();
    }

    public void setRefreshTimeEnabled(boolean enabled) {
        header.setRefreshTimeEnabled(enabled);
    }
}
