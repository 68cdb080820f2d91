package com.selronor.passenger.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.selronor.passenger.R;

/**
 * Lets the user pick WeChat or Alipay; the caller puts the listeners on the two buttons.
 */
public class PaymentDialog extends Dialog {

    public PaymentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment);
    }

    public View getWechatButton() {
        return findViewById(R.id.wechat_pay);
    }

    public View getAlipayButton() {
        return findViewById(R.id.alipay);
    }
}
