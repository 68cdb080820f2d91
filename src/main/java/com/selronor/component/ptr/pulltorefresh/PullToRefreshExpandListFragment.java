/*
 * Adds an optional letter-index strip to an expandable pull-to-refresh list fragment. After the
 * base view is built, a subclass that returns true from isSectionIndexEnabled gets a
 * SectionIndexView. The view is 24 dp wide and pinned to the right edge of loadMoreContainer. It
 * reports selections to this fragment and is attached to the window's content frame.
 */
package com.selronor.component.ptr.pulltorefresh;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.selronor.component.R;
import com.selronor.component.util.DensityUtils;
import com.selronor.component.views.SectionIndexView;

public abstract class PullToRefreshExpandListFragment<T> extends PullToRefreshBaseListFragment<ExpandableListView, T>
        implements SectionIndexView.OnSelectListener {
    private SectionIndexView sectionIndexView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isSectionIndexEnabled()) {
            View contentView = getActivity().getWindow().findViewById(android.R.id.content);
            // The strip is built only when the window's content root is a FrameLayout; otherwise
            // sectionIndexView stays null.
            if (contentView != null && contentView instanceof FrameLayout) {
                sectionIndexView = new SectionIndexView(getActivity());
                sectionIndexView.setSelectListener(this);
                // 24 dp is converted to pixels for the device density, and the height fills the
                // container.
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 24), FrameLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.RIGHT;
                loadMoreContainer.addView(sectionIndexView, lp);
                // Starts with an empty label array, and the label text size comes from the
                // text_size_20 dimension.
                sectionIndexView.attachTo((ViewGroup) contentView, new String[0], getResources().getDimensionPixelSize(R.dimen.text_size_20));
            }
        }
    }

    /**
     * Off by default; override it to return true. It is read once in onViewCreated, so changing it
     * later does not affect a view that already exists.
     */
    protected boolean isSectionIndexEnabled() {
        return false;
    }
}
