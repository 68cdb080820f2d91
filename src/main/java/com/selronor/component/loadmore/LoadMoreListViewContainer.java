/*
 * Wraps a ListView so the base container's paging on scroll works with it, and shows the footer as
 * the list's own footer view; only the first ListView child is kept.
 */
package com.selronor.component.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A {@link LoadMoreContainerBase} around a {@link ListView}; the footer is the list's footer view.
 */
public class LoadMoreListViewContainer extends LoadMoreContainerBase {
    private ListView listView;

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (listView == null && child instanceof ListView) {
            listView = (ListView) child;
        }
    }

    @Override
    protected void addFooterView(View view) {
        // Needs a ListView child added first, or listView is still null; the footer carries no
        // data and cannot be selected.
        listView.addFooterView(view, null, false);
    }
}
