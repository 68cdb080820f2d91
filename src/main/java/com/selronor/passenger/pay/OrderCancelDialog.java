package com.selronor.passenger.pay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selronor.baselib.bus.RxBus;
import com.selronor.commonlibrary.EncryptUtils;
import com.selronor.passenger.R;
import com.selronor.passenger.home.bean.OrderInfoBean;
import com.selronor.passenger.util.AppUtils;

/**
 * What an ended trip or a cancelled order (status 8) leaves to pay, with the pay choices WeChat,
 * Alipay and balance; the balance takes the pay password when one is set. Paying posts a
 * {@link PaymentRequest}; a trip's cost details go to the confirm listener. An order the driver
 * cancelled leaves nothing to pay: the dialog says so, and where the fee went, and only closes.
 */
public class OrderCancelDialog extends Dialog {

    private final OrderInfoBean order;
    private final RadioGroup payTypes;
    private final EditText passwordEdit;
    private View.OnClickListener confirmListener;

    public OrderCancelDialog(Context context, OrderInfoBean order, boolean noPayPassword) {
        super(context);
        this.order = order;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_order_cancel);
        ((TextView) findViewById(R.id.order_pay_title)).setText(order.status == 8 ? "取消费用" : "行程费用");
        ((TextView) findViewById(R.id.order_pay_money)).setText(AppUtils.formatMoney(order.payMoney));
        passwordEdit = findViewById(R.id.order_pay_password);
        payTypes = findViewById(R.id.order_pay_types);
        payTypes.setOnCheckedChangeListener((group, checkedId) -> passwordEdit.setVisibility(
                checkedId == R.id.order_pay_balance && !noPayPassword ? View.VISIBLE : View.GONE));
        View details = findViewById(R.id.order_pay_details);
        details.setVisibility(order.cancelMoney <= 0 ? View.VISIBLE : View.GONE);
        details.setOnClickListener(v -> {
            dismiss();
            confirmListener.onClick(v);
        });
        findViewById(R.id.order_pay_submit).setOnClickListener(v -> pay());
        if (order.status == 8 && order.cancelType == 2) {
            ((TextView) findViewById(R.id.order_pay_title)).setText(order.cancelMoney > 0
                    ? "司机有责取消订单,取消费已发至余额" : "司机已免费取消订单");
            findViewById(R.id.order_pay_money).setVisibility(View.GONE);
            details.setVisibility(View.GONE);
            payTypes.setVisibility(View.GONE);
            TextView close = findViewById(R.id.order_pay_submit);
            close.setText("知道了");
            close.setOnClickListener(v -> dismiss());
        }
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    private void pay() {
        int checked = payTypes.getCheckedRadioButtonId();
        int payType = checked == R.id.order_pay_wechat ? 1 : checked == R.id.order_pay_alipay ? 2 : 3;
        String password = null;
        if (passwordEdit.getVisibility() == View.VISIBLE) {
            password = EncryptUtils.encrypt(passwordEdit.getText().toString());
        }
        dismiss();
        RxBus.getInstance().post(new PaymentRequest(order.orderId, payType, password, order.status == 8));
    }
}
