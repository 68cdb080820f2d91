package com.selronor.component.loadmore;

import android.view.View;

/**
 * Asked by a {@link LoadMoreContainerBase} when its list reaches the end.
 */
public interface LoadMoreHandler {

    /**
     * Whether a further page may be loaded now.
     */
    boolean checkCanDoLoadMore(LoadMoreContainerBase container, View content);

    /**
     * Loads the next page; the caller answers with {@link LoadMoreContainerBase#loadMoreFinish} or
     * {@link LoadMoreContainerBase#loadMoreError}.
     */
    void onLoadMore(LoadMoreEvent event);
}
