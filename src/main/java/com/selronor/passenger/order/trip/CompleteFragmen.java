package com.selronor.passenger.order.trip;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.component.ptr.adapter.PagedAdapter;
import com.selronor.component.ptr.pulltorefresh.PullToRefreshListFragment;
import com.selronor.passenger.api.OrderApi;
import com.selronor.passenger.event.EvaluatedEvent;
import com.selronor.passenger.home.bean.OrderInfoBean;
import com.selronor.passenger.order.adapter.TripListAdapter;
import com.selronor.passenger.user.bean.TripBean;

/**
 * 已完成
 */

public class CompleteFragmen extends PullToRefreshListFragment<TripBean> {

    private TripListAdapter adapter3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any EvaluatedEvent triggers refreshList(true). The event's contents are not used.
        subscribeEvent(EvaluatedEvent.class, this::setAdapter);
    }

    private void setAdapter(EvaluatedEvent event) {
        refreshList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view from getListView is cast to ListView, and its divider is cleared again on
        // every resume.
        ListView listView = (ListView) getListView();
        listView.setDivider(null);
    }

    @Override
    protected PagedAdapter createAdapter(Context context) {
        adapter3 = new TripListAdapter();
        return adapter3;
    }

    @Override
    protected void loadData(int page) {
        loadPage(null, 0, page);
    }

    @Override
    protected void loadPage(String keyWord, int cid, int page) {
        // Same request as ConductFragment except the last argument, 3 here and 2 there. loadData
        // always passes a null keyword and cid 0.
        subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).getTripList(
                cid, page, 3), this::onDataReceived, this::onLoadFailed);
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        super.onItemClick(l, v, position, id);                              //点击记录进入行程详情
        // The tapped row's id fetches the full order info. Details open only when that request
        // succeeds, since no error handler is passed.
        subscribeResult(NetworkClient.getInstance().create(OrderApi.class).getOrderInfo(((TripBean) adapter3.getItem(position)).id),
                result -> openOrderDetails(result));
    }

    private void openOrderDetails(OrderInfoBean result) {
        OrderDetailsFragment.start(getContext(),result);
    }
}
