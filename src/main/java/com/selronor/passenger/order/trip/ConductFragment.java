/*
 * Same paged pull-to-refresh trip list as CompleteFragment, but it requests getTripList with 2 and
 * has no event subscription. A tapped row fetches its order info; an order with status 5 posts a
 * DriverStatusEvent and closes the host activity instead of opening the details screen.
 */
package com.selronor.passenger.order.trip;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.selronor.baselib.bus.RxBus;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.component.ptr.adapter.PagedAdapter;
import com.selronor.component.ptr.pulltorefresh.PullToRefreshListFragment;
import com.selronor.passenger.api.OrderApi;
import com.selronor.passenger.event.DriverStatusEvent;
import com.selronor.passenger.home.bean.OrderInfoBean;
import com.selronor.passenger.order.adapter.TripListAdapter;
import com.selronor.passenger.user.bean.TripBean;

/**
 * 未完成行程
 */

public class ConductFragment extends PullToRefreshListFragment<TripBean> {

    private TripListAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        // The divider is cleared again on each resume, as in CompleteFragment.
        ListView listView = getListView();
        listView.setDivider(null);
    }

    @Override
    protected PagedAdapter createAdapter(Context context) {
        // Stored so onItemClick can read the id of the tapped row's TripBean.
        adapter = new TripListAdapter();
        return adapter;
    }

    @Override
    protected void loadData(int pageSize) {
        loadPage(null, 0, pageSize);
    }

    @Override
    protected void loadPage(String tag, int page, int pageSize) {
        // Differs from CompleteFragment only in the last argument: 2 here, 3 there. loadData passes
        // a null tag and page 0.
        subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).getTripList(
                page, pageSize, 2), this::onDataReceived, this::onLoadFailed);
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        super.onItemClick(l, v, position, id);                              //点击记录进入行程详情
        subscribeResult(NetworkClient.getInstance().create(OrderApi.class).getOrderInfo(adapter.getItem(position).id),
                result -> onOrderTapped(result));
    }

    private void onOrderTapped(OrderInfoBean result) {
          // Status 5 posts the order id on RxBus as a DriverStatusEvent and finishes the activity;
          // any other status, for example 3, opens OrderDetailsFragment.
          if(result.status == 5){
            RxBus.getInstance().post(new DriverStatusEvent(result.orderId));
              getActivity().finish();
          }else{
              OrderDetailsFragment.start(getContext(),result);
          }
    }
}
