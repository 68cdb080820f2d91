package com.selronor.component.ptr;

import com.selronor.component.ptr.indicator.PtrIndicator;

/**
 * A view, usually the header, told of each state and move of a {@link PtrFrameLayout}.
 */
public interface PtrUIHandler {

    /**
     * The content is back at the top and the frame idle.
     */
    void onUIReset(PtrFrameLayout frame);

    /**
     * The content starts to be pulled down.
     */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    /**
     * @param resultReason what {@link PtrFrameLayout#refreshComplete(int)} was given: 1 done, 2
     *                     failed
     */
    void onUIRefreshComplete(PtrFrameLayout frame, int resultReason);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
