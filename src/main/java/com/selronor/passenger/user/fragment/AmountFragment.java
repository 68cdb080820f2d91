/*
 * Shows the logged-in user's wallet: a paged list of AmountBean records fetched through
 * ApiService.getAmountList, a balance label, and buttons for recharge, transfer and coupons.
 * Balance and pay-password state are first read from the locally stored user in initViews. Each
 * list result in onDataReceived then overwrites the balance with its amount, so the transfer check
 * uses whichever value arrived last. The list reloads on every resume and on each
 * BalanceChangedEvent, while a PasswordChangedEvent re-runs initViews so a newly set pay password
 * is picked up.
 */
package com.selronor.passenger.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.database.entity.DBUser;
import com.selronor.component.base.CommonFragmentActivity;
import com.selronor.component.dialog.AlertDialog;
import com.selronor.component.ptr.adapter.LoadResult;
import com.selronor.component.ptr.adapter.PagedAdapter;
import com.selronor.component.ptr.pulltorefresh.PullToRefreshListFragment;
import com.selronor.component.util.ToastUtils;
import com.selronor.component.views.AppTitleBar;
import com.selronor.passenger.R;
import com.selronor.passenger.api.ApiService;
import com.selronor.passenger.event.BalanceChangedEvent;
import com.selronor.passenger.event.PasswordChangedEvent;
import com.selronor.passenger.login.LoginManager;
import com.selronor.passenger.user.adapter.AmountAdapter;
import com.selronor.passenger.user.amount.BringForwardFragment;
import com.selronor.passenger.user.amount.RechargeFragment;
import com.selronor.passenger.user.bean.AmountBean;
import com.selronor.passenger.user.wallet.ForgetPasswordFragment;
import com.selronor.passenger.user.wallet.WalletFragment;
import com.selronor.passenger.util.AppUtils;

/**
 * Rows are rendered by AmountAdapter; the base class drives loading through loadData and loadPage
 * and delivers each page to onDataReceived.
 */
public class AmountFragment extends PullToRefreshListFragment<AmountBean> implements View.OnClickListener {

    /**
     * Derived from the stored user's pay password; it stays false until updateBalance has run, and
     * while false a tap on transfer shows the set-password dialog.
     */
    private boolean hasPayPassword;
    /**
     * Written by both updateBalance, from the stored user, and onDataReceived, from the server
     * result; onClick reads it for the transfer check.
     */
    private double balance;
    private TextView lessMoneyText;

    private AppTitleBar titleBar;
    private View rightTitleView;
    private ImageButton rightButton;
    private View leftTitleView;
    private ImageButton leftButton;

    /**
     * The hosting activity gets no argument bundle; the title bar is set up by the fragment itself
     * in onViewCreated.
     */
    public static void open(Context context) {
        Intent intent = CommonFragmentActivity.createIntent(context, null, AmountFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dividers are cleared and the list reloaded on every resume, so records are fetched again
        // after coming back from recharge or transfer.
        ListView listview = getListView();
        listview.setDivider(null);

        refreshList(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A balance change only reloads the list, which also refreshes the label; a password
        // change re-reads the stored user through initViews.
        subscribeEvent(BalanceChangedEvent.class, event -> onBalanceChanged(event));
        subscribeEvent(PasswordChangedEvent.class, event -> onPasswordChanged(view, event));

        setEmptyText("您还没有任何信息");

        titleBar = (AppTitleBar) view.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.no_color));
        titleBar.setTitle("我的钱包");
        titleBar.setTitleColor(Color.BLACK);

        // The right image opens WalletFragment and the left image finishes the activity; both are
        // passed this as listener, so their taps arrive in onClick.
        rightTitleView = View.inflate(getActivity(), R.layout.title_bar_right_img_tip, null);
        rightButton = (ImageButton) rightTitleView.findViewById(R.id.right_title_bar);
        rightButton.setImageResource(R.drawable.amount_setting);
        titleBar.setRightView(rightTitleView, this);

        leftTitleView = View.inflate(getActivity(), R.layout.title_bar_image_tip, null);
        leftButton = (ImageButton) leftTitleView.findViewById(R.id.left_title_bar);
        leftButton.setImageResource(R.drawable.back_black);
        titleBar.setLeftView(leftTitleView, this);

        initViews(view);
    }

    private void onPasswordChanged(View view, PasswordChangedEvent event) {
        initViews(view);
    }

    private void onBalanceChanged(BalanceChangedEvent event) {

        refreshList(true);
    }

    /**
     * Binds the three wallet buttons and the balance label, then hands the result of queryUser to
     * updateBalance. Because it runs again after a password change, the listeners are set once
     * more on the same views.
     */
    private void initViews(View view) {

        view.findViewById(R.id.btn_recharge).setOnClickListener(this);
        view.findViewById(R.id.btn_transfer).setOnClickListener(this);
        view.findViewById(R.id.btn_coupon).setOnClickListener(this);

        lessMoneyText = (TextView) view.findViewById(R.id.tv_less_money);

        subscribeWithHandler(this::queryUser, this::updateBalance, null);
    }

    private DBUser queryUser() {
        return LoginManager.getUser(getContext());
    }

    /**
     * Expects a non-null user. A null or empty pay password counts as not set, since
     * TextUtils.isEmpty returns true for both.
     */
    private void updateBalance(DBUser user) {

        balance = user.getBalance();
        hasPayPassword = !TextUtils.isEmpty(user.getPayPassword());
    }

    @Override
    public void onItemClick(ListView listView, View view, int position, long id) {
        super.onItemClick(listView, view, position, id);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_amount;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_recharge:
                // 充值
                RechargeFragment.start(getContext());
                break;
            case R.id.btn_transfer:
                // The password check comes first, so a user with a balance of 50 but no pay
                // password still sees the dialog.
                if (!hasPayPassword) {
                    // 密码还没有设置

                    AlertDialog dialog = new AlertDialog(getContext());
                    // The dialog can only be closed through its buttons: positive dismisses it and
                    // opens ForgetPasswordFragment, negative only dismisses it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setTitle(R.string.alert);
                    dialog.setMessage("您还没设置支付密码，请先设置支付密码!");
                    dialog.setPositiveButton(R.string.ok, view -> onPayPasswordMissing(dialog, view));
                    dialog.setNegativeButton(R.string.cancel, view -> dismissDialog(dialog, view));
                    dialog.show();
                } else if (balance < 1) {

                    // Reached when balance is below 1, for example 0.5; a balance of exactly 1
                    // goes on to the transfer screen.
                    ToastUtils.show("余额不足，无法转账", getContext());
                } else {
                    // The balance is passed as a string built by concatenation, so 12.5 becomes
                    // "12.5" and 1 becomes "1.0".
                    BringForwardFragment.start(getContext(), balance + "");
                }
                break;
            case R.id.btn_coupon:
                // The coupon button only shows a toast; no screen is opened.
                ToastUtils.show("优惠券", getContext());
                break;
            case R.id.left_title_bar:
                getActivity().finish();
                break;
            case R.id.right_title_bar:
                WalletFragment.launch(getContext());
                break;
        }
    }

    private void onPayPasswordMissing(AlertDialog dialog, View view) {
        // The dialog is dismissed before ForgetPasswordFragment is launched, so it does not remain
        // over the wallet screen.
        dialog.dismiss();

        ForgetPasswordFragment.launch(getContext(), 2);
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }


    @Override
    protected PagedAdapter createAdapter(Context context) {
        return new AmountAdapter();
    }

    @Override
    protected void loadData(int pageSize) {
        // Every load starts at page 0 with no tag.
        loadPage(null, 0, pageSize);
    }

    @Override
    protected void loadPage(String tag, int page, int pageSize) {

        // Each page request goes to onDataReceived on success, which also updates the balance, and
        // to the base onLoadFailed on error.
        subscribeResultWithHandler(NetworkClient.getInstance().create(ApiService.class).getAmountList(page, pageSize), this::onDataReceived, this::onLoadFailed);
    }

    @Override
    public void onDataReceived(LoadResult<AmountBean> result) {
        // The base class handles the rows first; then the server amount replaces the stored
        // balance, so the label and the transfer check both use it. lessMoneyText must already be
        // bound, which initViews does from onViewCreated.
        super.onDataReceived(result);

        balance = result.amount;
        lessMoneyText.setText(AppUtils.formatMoney(balance)+"元");
    }
}
