/*
 * Plugs a plain ListView into the generic pull-to-refresh list base. The base's hooks are answered
 * with a ListView inflated from common_listview, a LoadMoreListViewContainer and a direct
 * setAdapter. Inflation and adapter binding sit in their own overridable methods, so a subclass
 * can swap one without rewriting the hooks.
 */
package com.selronor.component.ptr.pulltorefresh;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selronor.component.R;
import com.selronor.component.loadmore.LoadMoreContainerBase;
import com.selronor.component.loadmore.LoadMoreListViewContainer;
import com.selronor.component.ptr.adapter.PagedAdapter;

public abstract class PullToRefreshListFragment<T> extends PullToRefreshBaseListFragment<ListView, T> {
    @Override
    protected ListView createListView(LayoutInflater inflater, Bundle bundle) {
        return inflateListView(inflater, bundle);
    }

    @Override
    protected void bindAdapter(ListView listView, PagedAdapter adapter) {
        setListAdapter(listView, adapter);
    }

    protected ListView inflateListView(LayoutInflater inflater, Bundle bundle) {
        // Inflated with a null parent, so the XML root's layout params are not applied here, and
        // the id is then forced to android.R.id.list.
        ListView listView = (ListView) inflater.inflate(R.layout.common_listview, null);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected LoadMoreContainerBase createLoadMoreContainer(LayoutInflater inflater, Bundle bundle) {
        return new LoadMoreListViewContainer(getActivity());
    }

    protected void setListAdapter(ListView listView, PagedAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Returns the adapter field inherited from the base, seen as a BaseAdapter.
     */
    public BaseAdapter getBaseAdapter() {
        return adapter;
    }
}
