/*
 * Shows a list of cancellation reasons for one order, lets the user pick one and sends the pick to
 * the server. Callers open it through start, which packs the cancel id and the reason list into
 * the arguments that onViewCreated reads back. Item clicks mark one reason and record its id. The
 * commit button posts both ids through OrderApi, and a successful submit or the back button
 * finishes the host activity with RESULT_OK.
 */
package com.selronor.passenger.order.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.CommonFragmentActivity;
import com.selronor.component.recycler.adapter.base.OnItemClickListener;
import com.selronor.component.views.AppTitleBar;
import com.selronor.passenger.R;
import com.selronor.passenger.api.OrderApi;
import com.selronor.passenger.order.adapter.CleanReasonAdapter;
import com.selronor.passenger.order.bean.CleanBean;
import com.selronor.passenger.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消理由
 */

public class CleanReasonFragment extends BaseFragment implements View.OnClickListener, OnItemClickListener {

    private AppTitleBar titleBar;
    private View rightTitleView;
    private ImageButton rightButton;
    private RecyclerView cleanRecycler;
    private CleanReasonAdapter adapter;
    /**
     * Both ids go to commitCancelReason; selectedReasonId stays 0 until a reason is tapped, so a
     * commit with no pick sends 0.
     */
    private int cancelId;
    private int selectedReasonId;
    private List<CleanBean> cleanBeans;

    /**
     * Must be started from a Fragment with startActivityForResult, so the caller's
     * onActivityResult receives the result code set on back or on a successful submit; the bundle
     * keys must match those read in onViewCreated.
     */
    public static void start(Fragment fragment, int requestCode, int cancelId, ArrayList<CleanBean> cleanBeans) {
        Bundle params = new Bundle();
        params.putInt("cancelid", cancelId);
        params.putParcelableArrayList("cleanbeanlist", cleanBeans);
        fragment.startActivityForResult(CommonFragmentActivity.createIntent(fragment.getContext(),
                params, CleanReasonFragment.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clean_reason_commit;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, cancelId stays 0 and cleanBeans stays null, and that null list is
        // what goes to the adapter.
        if (bundle != null) {
            cancelId = bundle.getInt("cancelid");
            cleanBeans = bundle.getParcelableArrayList("cleanbeanlist");
        }

        titleBar = (AppTitleBar) view.findViewById(R.id.titlebar);
        titleBar.setTitle("行程取消");
        titleBar.setTitleColor(Color.BLACK);

        rightTitleView = View.inflate(getActivity(), R.layout.title_bar_right_img_tip, null);
        rightButton = (ImageButton) rightTitleView.findViewById(R.id.right_title_bar);
        rightButton.setImageResource(R.drawable.service_center);
        // The fragment listens to both sides of the title bar; onClick tells them apart by the ids
        // right_title_bar and left_title_bar.
        titleBar.setRightView(rightTitleView, this);
        titleBar.setLeftImage(R.drawable.title_bar_back, this);

        findView(R.id.commit_btn).setOnClickListener(this);

        cleanRecycler = (RecyclerView) view.findViewById(R.id.clean_recycler);
        cleanRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        cleanRecycler.setNestedScrollingEnabled(false);
        adapter = new CleanReasonAdapter(getContext(), cleanBeans);
        cleanRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        AppUtils.hideSoftInput(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_btn:
                submitCancel(cancelId, selectedReasonId);
                break;
            case R.id.right_title_bar:
                AppUtils.callPhone(getContext(), "01234567890");
                break;
            // Back sends no cancel request but returns the same RESULT_OK with an empty Intent
            // that a successful submit returns.
            case R.id.left_title_bar:
                AppUtils.hideSoftInput(this);
                dismissProgress();
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        for (CleanBean bean : cleanBeans) {
            bean.isCheck = false;
            adapter.notifyDataSetChanged();
        }
        cleanBeans.get(position).isCheck = true;
        selectedReasonId = cleanBeans.get(position).id;
        adapter.notifyDataSetChanged();
    }

    private void submitCancel(int cancelId, int reasonId) {
        showLoading();
        // On success, finishWithResult closes the screen with RESULT_OK. On failure, onSubmitFailed
        // hides the progress and keyboard, shows the error and leaves the screen open for a retry.
        subscribeResultWithHandler(NetworkClient.getInstance().create(OrderApi.class).commitCancelReason(cancelId, reasonId),
                this::finishWithResult, this::onSubmitFailed);
    }

    /**
     * The result value is unused; any successful response closes the screen.
     */
    private void finishWithResult(Object result) {
        AppUtils.hideSoftInput(this);
        dismissProgress();
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }


    public void onSubmitFailed(Throwable e) {
        dismissProgress();
        AppUtils.hideSoftInput(this);
        showError(e);
    }
}
