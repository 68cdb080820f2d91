package com.selronor.component.ptr.adapter;

/**
 * A list adapter filled page by page: a refresh replaces the items, a further page appends them.
 * Each change notifies the data-set observers.
 */
public abstract class PagedAdapter<T> extends BaseListAdapter<T> {

    /**
     * Replaces the items by the page's items.
     */
    public void setResult(LoadResult<T> result) {
        items.clear();
        items.addAll(result.getItems());
        notifyDataSetChanged();
    }

    /**
     * Appends the page's items.
     */
    public void addResult(LoadResult<T> result) {
        items.addAll(result.getItems());
        notifyDataSetChanged();
    }

    public boolean isDataEmpty() {
        return items.isEmpty();
    }
}
