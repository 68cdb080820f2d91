/*
 * Shows announcements in a pull-to-refresh list. Each page request goes to MessageApi.getAffiches
 * with page and page size, and success or failure is handed back to the base class's
 * onDataReceived or onLoadFailed. Tapping a row opens a web view with that bean's content.
 */
package com.selronor.passenger.message.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.component.ptr.adapter.PagedAdapter;
import com.selronor.component.ptr.pulltorefresh.PullToRefreshListFragment;
import com.selronor.passenger.api.MessageApi;
import com.selronor.passenger.message.adapter.AfficheAdapter;
import com.selronor.passenger.message.bean.AfficheBean;
import com.selronor.passenger.webkit.WebViewFragment;

public class AfficheFragment extends PullToRefreshListFragment<AfficheBean> {

    private AfficheAdapter adapter;

    @Override
    protected PagedAdapter createAdapter(Context context) {
        // The adapter is kept in a field so onItemClick can look up the tapped bean by position.
        adapter = new AfficheAdapter();
        return adapter;
    }

    @Override
    protected void loadData(int pageSize) {
        // A full load always starts at page 0 with no tag.
        loadPage(null, 0, pageSize);
    }

    @Override
    protected void loadPage(String tag, int page, int pageSize) {
        subscribeResultWithHandler(NetworkClient.getInstance().create(MessageApi.class).getAffiches(page, pageSize),
                this::onDataReceived,
                this::onLoadFailed);
    }

    @Override
    public void onItemClick(ListView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        WebViewFragment.start(getContext(), "", adapter.getItem(position).content);
    }
}
