/*
 * Shows notices in a pull-to-refresh list, the same way as the announcement list. A full load
 * fetches page 0, and each page comes from MessageApi.getNotices, with success or failure handed
 * to the base class. No item click handling is added.
 */
package com.selronor.passenger.message.fragment;

import android.content.Context;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.component.ptr.adapter.PagedAdapter;
import com.selronor.component.ptr.pulltorefresh.PullToRefreshListFragment;
import com.selronor.passenger.api.MessageApi;
import com.selronor.passenger.message.adapter.NoticeAdapter;
import com.selronor.passenger.message.bean.NoticeBean;

public class NoticeFragment extends PullToRefreshListFragment<NoticeBean> {
    @Override
    protected PagedAdapter createAdapter(Context context) {
        // The adapter is not kept, since nothing here looks up items by position.
        return new NoticeAdapter();
    }

    @Override
    protected void loadData(int pageSize) {
        loadPage(null, 0, pageSize);
    }

    @Override
    protected void loadPage(String tag, int page, int pageSize) {
        subscribeResultWithHandler(NetworkClient.getInstance().create(MessageApi.class).getNotices(page, pageSize),
                this::onDataReceived,
                this::onLoadFailed);
    }
}
