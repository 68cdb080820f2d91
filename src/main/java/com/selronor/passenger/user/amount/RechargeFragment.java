/*
 * Lets the user enter a whole-yuan amount and pick WeChat Pay or Alipay, then creates a recharge
 * order, fetches its payment info and hands that info to the chosen payment SDK. The chosen
 * channel lives in payType. The dialog handlers set it, and it is read when the order and
 * payment-info requests are built and again when the result is dispatched. Alipay reports back
 * through a callback. WeChat reports later through a PayResult event held in payResultWatch. On a
 * failed payment, either path queries the pay status by trade number and then finishes the
 * activity whatever the query returns.
 */
package com.selronor.passenger.user.amount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronor.baselib.network.ApiRequest;
import com.selronor.baselib.network.BaseResponse;
import com.selronor.baselib.network.NetworkClient;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.util.ToastUtils;
import com.selronor.component.views.ClearableEditText;
import com.selronor.passenger.R;
import com.selronor.passenger.api.OrderApi;
import com.selronor.passenger.api.PayStatusApi;
import com.selronor.passenger.dialog.PaymentDialog;
import com.selronor.passenger.event.PayResult;
import com.selronor.passenger.pay.alipay.AlipayCallback;
import com.selronor.passenger.pay.alipay.AlipayHelper;
import com.selronor.passenger.pay.wechat.WechatPayRequest;
import com.selronor.passenger.util.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 */
public class RechargeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Channel code: 1 means WeChat and 2 means Alipay, as the dialog handlers set it; starting at
     * 2 means Alipay is used when the user never opens the dialog.
     */
    private int payType = 2;
    /**
     * Last whole-yuan value parsed in onClick; requestRecharge gets it times 100 through a
     * parameter that shadows this field.
     */
    private int amount;
    private ImageView payChannelIcon;
    private TextView selectPayText;
    private ClearableEditText moneyInput;
    /**
     * Subscription to PayResult events for the latest WeChat attempt; stays null until the first
     * WeChat payment is started.
     */
    private Disposable payResultWatch;

    public static void start(Context context) {
        // Opens this fragment inside a TitleBarFragmentActivity with a title and no argument
        // bundle.
        Intent intent = TitleBarFragmentActivity.createIntentWithTitle(context,
                "充值", null, RechargeFragment.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recharge;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the channel icon, channel label and amount input that the click and dialog
        // handlers update or read.
        payChannelIcon = view.findViewById(R.id.pay_channel);
        selectPayText = view.findViewById(R.id.select_pay);
        moneyInput = view.findViewById(R.id.edit_money);
        // The channel row and the confirm button both route to onClick, which tells them apart by
        // view id.
        view.findViewById(R.id.payment_layout).setOnClickListener(this);
        view.findViewById(R.id.btn_recharge_ok).setOnClickListener(this);
        // Clears any loading indicator left showing when the view is created.
        AppUtils.hideLoading(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge_ok:
                String money = moneyInput.getText().toString().trim();
                // Empty input, and input that is no whole number of yuan, is read as 0, so the
                // check below rejects it along with an entered 0. requestRecharge gets the value
                // times 100, e.g. 50 becomes 5000.
                try {
                    amount = TextUtils.isEmpty(money) ? 0 : Integer.parseInt(money);
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (TextUtils.isEmpty(money) || amount == 0)
                    ToastUtils.show("请输入正确的金额", getContext());
                else
                    requestRecharge(amount * 100);
                break;
            case R.id.payment_layout:
                showPaymentDialog();
                break;
        }
    }

    /**
     * Back presses and outside touches don't close the dialog; each button handler records its
     * channel and then dismisses it.
     */
    private void showPaymentDialog() {
        PaymentDialog dialog = new PaymentDialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWechatButton().setOnClickListener(v -> onWechatSelected(dialog, v));
        dialog.getAlipayButton().setOnClickListener(v -> onAlipaySelected(dialog, v));
        dialog.show();
    }

    /**
     * Shows the WeChat icon and label and sets payType to 1, which onPayInfoReceived later sends
     * to payWithWechat.
     */
    private void onWechatSelected(PaymentDialog dialog, View v) {
        payChannelIcon.setImageResource(R.drawable.pay_wechatpay_cb_checked);
        selectPayText.setText("微信");
        payType = 1;
        dialog.dismiss();
    }

    /**
     * Shows the Alipay icon and label and sets payType to 2; any payType other than 1 goes to
     * payWithAlipay.
     */
    private void onAlipaySelected(PaymentDialog dialog, View v) {
        payChannelIcon.setImageResource(R.drawable.pay_alipay_cb_checked);
        selectPayText.setText("支付宝");
        payType = 2;
        dialog.dismiss();
    }

    private void requestRecharge(int amount) {
        // The loading indicator started here is hidden by onPayInfoReceived on success or
        // onRechargeOrderFailed on error.
        showLoading();
        // Creating the order and fetching its payment info run in sequence on the io scheduler.
        // The payment-info result, not the order, reaches onPayInfoReceived on the main
        // thread.
        subscribeResultWithHandler(NetworkClient.getInstance()
                        .create(OrderApi.class)
                        .createOrder(amount, payType)
                        .flatMap(this::requestPayment)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                this::onPayInfoReceived,
                this::onRechargeOrderFailed
        );
    }

    private ObservableSource<BaseResponse<String>> requestPayment(ApiRequest apiRequest) {
        // Reads orderNo from the created order and requests its payment info with the current
        // payType; the literal 1 is passed through as is.
        return NetworkClient.getInstance().create(PayStatusApi.class).requestPayInfo(apiRequest.orderNo, 1, payType);
    }

    /**
     * The payment info is turned into a string and parsed as JSON by whichever pay method payType
     * selects.
     */
    private void onPayInfoReceived(Object payInfo) {
        dismissProgress();
        AppUtils.hideLoading(this);
        if (payType == 1) {
            payWithWechat(payInfo.toString());
        } else {
            payWithAlipay(payInfo.toString());
        }
    }

    private void onRechargeOrderFailed(Throwable e) {
        // Hides loading first, then hands the error to the base class's onError.
        AppUtils.hideLoading(this);
        onError(e);
    }

    /**
     * 使用支付宝进行支付
     *
     * @param result 原始数据
     */
    private void payWithAlipay(String result) {
        // If result is empty, the values stay null and the payment is still attempted with them;
        // a malformed result or a missing key is shown as an error instead.
        String orderString = null, outTradeNo = null;
        if (!TextUtils.isEmpty(result)) {
            JSONObject json;
            try {
                json = new JSONObject(result);
                orderString = json.getString("alipayData");
                outTradeNo = json.getString("outTradeNo");
            } catch (JSONException e) {
                e.printStackTrace();
                onError(e);
                return;
            }
        }
        // Copied into a final local so the anonymous callback can use it for the status query.
        final String finalOutTradeNo = outTradeNo;
        // On success the activity closes; on failure the SDK's message is shown and the pay status
        // is queried.
        AlipayHelper.pay(orderString, new AlipayCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.show("支付成功", getContext());
                getActivity().finish();
            }

            @Override
            public void onFailure(String result) {
                ToastUtils.show(result, getContext());
                // Both query outcomes finish the activity and the response body is not read, so
                // the query only runs before closing.
                subscribeResultWithHandler(NetworkClient.getInstance()
                                .create(PayStatusApi.class)
                                .queryPayStatus(finalOutTradeNo),
                        this::onQuerySucceeded,
                        this::onQueryFailed
                );
            }

            private void onQuerySucceeded(Object object) {
                getActivity().finish();
                dismissLoading();
            }

            private void onQueryFailed(Throwable e) {
                dismissLoading();
                getActivity().finish();
            }

        }, getContext());
    }

    /**
     * 使用微信进行支付
     *
     * @param result 原始数据
     */
    private void payWithWechat(String result) {
        // As with Alipay, an empty result leaves every value null and the request is still sent; a
        // parse error or missing key goes to onError before any request is made.
        String appId = null;
        String partnerId = null;
        String prepayId = null;
        String packageValue = null;
        String nonceStr = null;
        String timeStamp = null;
        String sign = null;
        String outTradeNo = null;
        if (!TextUtils.isEmpty(result)) {
            JSONObject json;
            try {
                json = new JSONObject(result);
                appId = json.getString("appId");
                partnerId = json.getString("partnerid");
                prepayId = json.getString("prepayid");
                // Fixed value, not taken from the response.
                packageValue = "Sign=WXPay";
                nonceStr = json.getString("nonceStr");
                timeStamp = json.getString("timeStamp");
                sign = json.getString("paySign");
                outTradeNo = json.getString("outTradeNo");
            } catch (JSONException e) {
                e.printStackTrace();
                onError(e);
                return;
            }
        }
        // Builds the SDK request from the parsed values and starts payment with the current
        // context.
        WechatPayRequest request = new WechatPayRequest();
        request.appId(appId)
                .partnerId(partnerId)
                .prepayId(prepayId)
                .packageValue(packageValue)
                .nonceStr(nonceStr)
                .timeStamp(timeStamp)
                .sign(sign)
                .build()
                .pay(getContext());

        final String finalOutTradeNo = outTradeNo;
        // The SDK result arrives later as a PayResult event. The trade number is captured here for
        // the follow-up query; an earlier attempt's watch ends, so the answer concerns this one.
        if (payResultWatch != null) {
            payResultWatch.dispose();
        }
        payResultWatch = subscribeEvent(PayResult.class, payResult -> onPayResult(finalOutTradeNo, payResult));
    }

    /**
     * Success closes the activity at once; failure first queries the pay status for this trade
     * number.
     */
    private void onPayResult(String outTradeNo, PayResult payResult) {
        if (payResult.success) {
            getActivity().finish();
        } else {
            subscribeResultWithHandler(NetworkClient.getInstance()
                            .create(PayStatusApi.class)
                            .queryPayStatus(outTradeNo),
                    this::onPaySucceeded,
                    this::onPayQueryFailed
            );
        }
    }

    /**
     * Ignores the query response; closes the activity, then hides loading.
     */
    private void onPaySucceeded(Object object) {
        getActivity().finish();
        dismissLoading();
    }

    /**
     * Same outcome as a successful query: hides loading and closes the activity.
     */
    private void onPayQueryFailed(Throwable e) {
        dismissLoading();
        getActivity().finish();
    }

    /**
     * Hides loading through AppUtils, the same call used after the order request.
     */
    private void dismissLoading() {
        AppUtils.hideLoading(this);
    }
}
