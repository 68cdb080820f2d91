/*
 * Builds a pull-to-refresh screen around a RecyclerView. The layout supplies a header slot, a
 * PtrClassicFrameLayout and a LubricousRecyclerView, and onViewCreated wires them in a fixed order
 * before calling onViewReady. The optional header view's declared height goes into createAdapter,
 * and the adapter may then be wrapped by wrapAdapter before it is set. A full-size CommonEmptyView
 * is added invisible over the root, and the fragment registers itself as the frame's PtrHandler.
 */
package com.selronor.component.ptr.pulltorefresh;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selronor.component.R;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.ptr.PtrClassicFrameLayout;
import com.selronor.component.ptr.PtrHandler;
import com.selronor.component.ptr.pulltorefresh.recycler.DividerItemDecoration;
import com.selronor.component.ptr.pulltorefresh.recycler.LubricousRecyclerView;
import com.selronor.component.recycler.adapter.RecyclerAdapter;
import com.selronor.component.recycler.holder.ViewHolder;
import com.selronor.component.views.CommonEmptyView;

public abstract class PullToRefreshRecyclerFragment<T, H extends ViewHolder<T>> extends BaseFragment implements PtrHandler {
    private PtrClassicFrameLayout ptrFrame;
    private LubricousRecyclerView recyclerView;
    private FrameLayout headerContainer;
    private CommonEmptyView emptyView;
    private RecyclerAdapter<T, H> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycler_refresh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates getLayoutId without attaching to container; the container only supplies layout
        // params.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays 0 when createHeaderView returns null.
        int headerViewHeight = 0;
        headerContainer = (FrameLayout) view.findViewById(R.id.header_title);
        View headerView = createHeaderView(headerContainer);
        if (headerView != null) {
            // createHeaderView must return a view that already carries LayoutParams. The height is
            // taken as declared, so MATCH_PARENT or WRAP_CONTENT arrive as -1 or -2 rather than a
            // pixel size.
            final ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
            headerViewHeight = layoutParams.height;
            headerContainer.addView(headerView);
        }
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_refresh_container);
        recyclerView = (LubricousRecyclerView) view.findViewById(R.id.recycler_container);
        ptrFrame.setPtrHandler(this);
        setupPtr();

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int dividerRes = getDividerRes();
        // -1 means no divider; any other value is passed on as the divider resource.
        if (dividerRes != -1) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, dividerRes));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created after the layout manager is set, and it receives the header
        // height.
        adapter = createAdapter(headerViewHeight);

        recyclerView.setAdapter(wrapAdapter(adapter));
        emptyView = new CommonEmptyView(getContext());
        // Starts invisible. It is added last to the root, which must be a FrameLayout for the
        // cast, so it draws above the list.
        emptyView.setVisibility(View.INVISIBLE);
        ((FrameLayout) view).addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Subclass hook, called once all views and the adapter are in place.
        onViewReady(view);
    }

    private void setupPtr() {
        if (ptrFrame != null) {
            ptrFrame.setRefreshTimeEnabled(true);
            ptrFrame.setDurationToCloseHeader(800);//关闭下拉头的时间
        }
    }


    /**
     * Returns the adapter unchanged; an override can return a different adapter to set on the
     * list, while the field keeps the one from createAdapter.
     */
    protected RecyclerView.Adapter wrapAdapter(RecyclerAdapter<T, H> adapter) {
        return adapter;
    }

    protected void onViewReady(View view) {
    }

    /**
     * Returning null means no header and a header height of 0.
     */
    protected View createHeaderView(FrameLayout headerContainer) {
        return null;
    }

    protected abstract RecyclerAdapter<T, H> createAdapter(int headerViewHeight);

    // -1 表示不添加分割线
    protected int getDividerRes() {
        return -1;
    }
}
