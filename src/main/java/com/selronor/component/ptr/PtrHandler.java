package com.selronor.component.ptr;

import android.view.View;

/**
 * Decides whether a {@link PtrFrameLayout} may be pulled down and does its refresh.
 */
public interface PtrHandler {

    /**
     * Whether the content may be pulled down now, usually when it is scrolled to its top.
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /**
     * The user pulled the header down far enough and let go: refresh, then call
     * {@link PtrFrameLayout#refreshComplete(int)}.
     */
    void onRefreshBegin(PtrFrameLayout frame);

    /**
     * A refresh was started by {@link PtrFrameLayout#autoRefresh()}: refresh, then call
     * {@link PtrFrameLayout#refreshComplete(int)}.
     */
    void onRefreshTriggered();
}
