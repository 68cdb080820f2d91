/*
 * Lists trips fetched from getTripList with a last argument of 3 in a paged pull-to-refresh list,
 * and opens a trip's order details on tap. The base class drives loading through loadData and
 * loadPage, whose results go to onDataReceived or onLoadFailed. An EvaluatedEvent subscription
 * registered in onCreate forces a refresh.
 */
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

public class CompleteFragment extends PullToRefreshListFragment<TripBean> {

    private TripListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per creation rather than on each resume; every event calls
        // refreshList(true).
        subscribeEvent(EvaluatedEvent.class, this::onEvaluated);
    }

    private void onEvaluated(EvaluatedEvent event) {
        refreshList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The divider of the list view from getListView is cleared again on every resume.
        ListView listView = getListView();
        listView.setDivider(null);
    }

    @Override
    protected PagedAdapter createAdapter(Context context) {
        // Kept in a field so onItemClick can look up the tapped TripBean and its id.
        adapter = new TripListAdapter();
        return adapter;
    }

    @Override
    protected void loadData(int pageSize) {
        loadPage(null, 0, pageSize);
    }

    @Override
    protected void loadPage(String tag, int page, int pageSize) {
        // Same request as ConductFragment except the last argument, 3 here and 2 there. loadData
        // always passes a null tag and page 0.
        subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).getTripList(
                page, pageSize, 3), this::onDataReceived, this::onLoadFailed);
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        // The order id comes from the tapped TripBean, and only a successful getOrderInfo response
        // opens the details screen; no failure handler is given here.
        super.onItemClick(l, v, position, id);                              //点击记录进入行程详情
        subscribeResult(NetworkClient.getInstance().create(OrderApi.class).getOrderInfo(adapter.getItem(position).id),
                result -> openOrderDetails(result));
    }

    private void openOrderDetails(OrderInfoBean result) {
        OrderDetailsFragment.start(getContext(),result);
    }
}
