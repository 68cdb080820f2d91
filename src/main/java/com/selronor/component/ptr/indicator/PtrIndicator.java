package com.selronor.component.ptr.indicator;

/**
 * How far the content of a {@link com.selronor.component.ptr.PtrFrameLayout} is pulled down,
 * against the height of its header.
 */
public class PtrIndicator {
    private static final float RATIO_OF_HEADER_HEIGHT_TO_REFRESH = 1.2f;
    private int currentPos;
    private int headerHeight;

    public int getCurrentPosY() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    /**
     * Whether the content is pulled far enough to refresh when let go.
     */
    public boolean isOverOffsetToRefresh() {
        return currentPos >= headerHeight * RATIO_OF_HEADER_HEIGHT_TO_REFRESH;
    }
}
