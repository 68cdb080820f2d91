package com.selronor.component.loadmore;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds a list and asks its {@link LoadMoreHandler} for the next page when the list is scrolled to
 * its end, as long as the last page said that more follow. The default footer under the list shows
 * the state and, after an error, loads again on a click.
 */
public abstract class LoadMoreContainerBase extends FrameLayout {
    private AbsListView absListView;
    private LoadMoreHandler loadMoreHandler;
    private LoadMoreUIHandler uiHandler;
    private FooterView footerView;
    private boolean loading;
    private boolean loadError;
    private boolean listEmpty = true;
    private boolean hasMore;

    public LoadMoreContainerBase(Context context) {
        super(context);
    }

    public LoadMoreContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the footer view under the list.
     */
    protected abstract void addFooterView(View view);

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (absListView == null && child instanceof AbsListView) {
            absListView = (AbsListView) child;
            absListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loadError) {
                        tryToLoadMore();
                    }
                }
            });
        }
    }

    public void useDefaultFooter() {
        footerView = new FooterView(getContext());
        footerView.setOnClickListener(v -> tryToLoadMore());
        addFooterView(footerView);
    }

    public void setLoadMoreHandler(LoadMoreHandler loadMoreHandler) {
        this.loadMoreHandler = loadMoreHandler;
    }

    /**
     * A handler told of the states besides the default footer; null for none.
     */
    public void setLoadMoreUIHandler(LoadMoreUIHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    private void tryToLoadMore() {
        if (loading || !hasMore || listEmpty || loadMoreHandler == null
                || !loadMoreHandler.checkCanDoLoadMore(this, absListView)) {
            return;
        }
        loading = true;
        loadError = false;
        if (footerView != null) {
            footerView.onLoading(this);
        }
        if (uiHandler != null) {
            uiHandler.onLoading(this);
        }
        loadMoreHandler.onLoadMore(new LoadMoreEvent());
    }

    /**
     * Called when a page has been loaded.
     *
     * @param emptyResult whether the list is empty
     * @param hasMore     whether a further page follows
     */
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        loading = false;
        loadError = false;
        listEmpty = emptyResult;
        this.hasMore = hasMore;
        if (footerView != null) {
            footerView.onLoadFinish(this, emptyResult, hasMore);
        }
        if (uiHandler != null) {
            uiHandler.onLoadFinish(this, emptyResult, hasMore);
        }
    }

    /**
     * Called when loading the next page failed; the next page loads again on a click on the
     * footer.
     */
    public void loadMoreError(int errorCode, String errorMessage) {
        loading = false;
        loadError = true;
        if (footerView != null) {
            footerView.onLoadError(this, errorCode, errorMessage);
        }
        if (uiHandler != null) {
            uiHandler.onLoadError(this, errorCode, errorMessage);
        }
    }

    /**
     * The default footer: one line of text telling the state.
     */
    private static class FooterView extends TextView implements LoadMoreUIHandler {

        FooterView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * context.getResources().getDisplayMetrics().density)));
            setVisibility(GONE);
        }

        @Override
        public void onLoading(LoadMoreContainerBase container) {
            setVisibility(VISIBLE);
            setText("加载中...");
        }

        @Override
        public void onLoadFinish(LoadMoreContainerBase container, boolean empty, boolean hasMore) {
            setVisibility(empty ? GONE : VISIBLE);
            setText(hasMore ? "上拉加载更多" : "没有更多了");
        }

        @Override
        public void onLoadError(LoadMoreContainerBase container, int errorCode, String errorMessage) {
            setVisibility(VISIBLE);
            setText(TextUtils.isEmpty(errorMessage) ? "加载失败，点击重试" : errorMessage);
        }
    }
}
