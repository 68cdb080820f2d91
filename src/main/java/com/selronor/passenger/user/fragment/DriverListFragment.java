/*
 * Lets the user pick a driver from a paged list fetched through MessageApi.getDriverList and
 * returns the choice to the calling fragment. start launches the screen for a result under the
 * caller's request code. Tapping a row puts that DriverBean under "driverbean" in the result
 * Intent, sets RESULT_OK and finishes, so the caller reads the bean in its onActivityResult.
 * loadData always begins at page 0 with no tag.
 */
package com.selronor.passenger.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.ptr.adapter.PagedAdapter;
import com.selronor.component.ptr.pulltorefresh.PullToRefreshListFragment;
import com.selronor.passenger.R;
import com.selronor.passenger.api.MessageApi;
import com.selronor.passenger.user.adapter.DriverAdapter;
import com.selronor.passenger.user.bean.DriverBean;

public class DriverListFragment extends PullToRefreshListFragment<DriverBean> {

    /**
     * Launching through the Fragment routes the result back to that fragment's onActivityResult
     * under code.
     */
    public static void start(Fragment fragment, int code) {

        Intent intent = TitleBarFragmentActivity.createIntentWithTitle(fragment.getContext(), "建议与投诉", null, DriverListFragment.class);
        fragment.startActivityForResult(intent, code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard stays hidden when the screen opens, and the window pans rather than resizes
        // if it does appear.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    protected PagedAdapter createAdapter(Context context) {
        return new DriverAdapter();
    }

    @Override
    protected void loadData(int pageSize) {
        loadPage(null, 0, pageSize);
    }

    @Override
    protected void loadPage(String tag, int page, int pageSize) {

        // Success goes to the base onDataReceived, which fills DriverAdapter; failure goes to
        // onLoadFailed.
        subscribeResultWithHandler(NetworkClient.getInstance().create(MessageApi.class).getDriverList(page, pageSize), this::onDataReceived, this::onLoadFailed);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_driver_list;
    }

    @Override
    public void onItemClick(ListView listView, View view, int position, long id) {
        super.onItemClick(listView, view, position, id);

        // The tapped position is used directly as the adapter index. The whole bean is returned as
        // a Parcelable, so DriverBean must implement Parcelable.
        DriverBean driverBean = (DriverBean) getBaseAdapter().getItem(position);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("driverbean", driverBean);
        intent.putExtras(bundle);
        // The result is set before finish so it is delivered to the caller with the closing
        // activity.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
