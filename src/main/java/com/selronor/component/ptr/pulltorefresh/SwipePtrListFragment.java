/*
 * Turns the pull-to-refresh list into a swipe list. After the base builds its views, this sets the
 * pull frame's paging touch slop to zero, registers this fragment for swipe events and sets the
 * row's left offset. It relies on the list created by the base being a SwipeListView.
 */
package com.selronor.component.ptr.pulltorefresh;

import android.os.Bundle;
import android.view.View;

import com.selronor.component.ptr.PtrClassicFrameLayout;
import com.selronor.component.util.DensityUtils;
import com.swipelistview.SwipeListView;
import com.swipelistview.SwipeListViewListener;

public abstract class SwipePtrListFragment<T> extends PullToRefreshListFragment<T> implements SwipeListViewListener {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final PtrClassicFrameLayout ptrContainer = getPtrFrameLayout();
        if (ptrContainer != null) {
            ptrContainer.setPagingTouchSlop(0);
        }
        final SwipeListView listView = getSwipeListView();
        // getListView must return a SwipeListView, or the cast in getSwipeListView throws.
        listView.setSwipeListViewListener(this);
        final int offset = getSwipeOffsetLeft();
        listView.setOffsetLeft(offset);
    }

    protected int getSwipeOffsetLeft() {
        // Screen width minus 70 dp; for example, a 1080 px wide screen at 3x density gives 1080 -
        // 210 = 870 px.
        return DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dp2px(getActivity(), 70);
    }

    protected SwipeListView getSwipeListView() {
        return (SwipeListView) getListView();
    }
}
