package com.selronor.component.loadmore;

/**
 * Told of each state of loading more, to show it.
 */
public interface LoadMoreUIHandler {

    void onLoading(LoadMoreContainerBase container);

    void onLoadFinish(LoadMoreContainerBase container, boolean empty, boolean hasMore);

    void onLoadError(LoadMoreContainerBase container, int errorCode, String errorMessage);
}
