/*
 * Lists the passenger's unfinished trips in a pull-to-refresh list, requesting each page of trips
 * with a list type of 1. Tapping a row fetches that order's full details and then opens the
 * details screen with them.
 */
package com.selronor.passenger.order.trip;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.component.ptr.adapter.PagedAdapter;
import com.selronor.component.ptr.pulltorefresh.PullToRefreshListFragment;
import com.selronor.passenger.api.OrderApi;
import com.selronor.passenger.home.bean.OrderInfoBean;
import com.selronor.passenger.order.adapter.TripListAdapter;
import com.selronor.passenger.user.bean.TripBean;

//未完成
public class UnfinishedFragment extends PullToRefreshListFragment<TripBean> {
    /**
     * Kept so that item clicks can look up the tapped trip's id from the same adapter the list
     * uses.
     */
    private TripListAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        // Removes row dividers each time the fragment resumes.
        this.getListView().setDivider(null);
    }

    @Override
    protected PagedAdapter<TripBean> createAdapter(Context context) {
        adapter = new TripListAdapter();
        return adapter;
    }

    @Override
    public void onItemClick(ListView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The details screen opens only after the order request succeeds, and no loading indicator
        // is shown while it runs.
        this.subscribeResult(NetworkClient.getInstance().create(OrderApi.class).getOrderInfo(adapter.getItem(position).id), this::openDetails);
    }

    private void openDetails(OrderInfoBean infoBean) {
        OrderDetailsFragment.start(this.getContext(), infoBean);
    }

    @Override
    protected void loadData(int pageSize) {
        // The tag is not used by loadPage; page 0 is passed straight to the trip list request.
        this.loadPage(null, 0, pageSize);
    }

    @Override
    protected void loadPage(String tag, int page, int pageSize) {
        // Passes the page and size through unchanged with list type 1, and hands results and
        // failures to the base class handlers.
        this.subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).getTripList(page, pageSize, 1), this::onDataReceived, this::onLoadFailed);
    }
}
