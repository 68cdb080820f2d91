/*
 * Fills three texts from the order: the paid amount through AppUtils.formatMoney, the driver's
 * name through AppUtils.formatName, and the route joined as start, arrow, end. Its only button
 * closes the dialog and then passes the click to the listener.
 */
package com.selronor.passenger.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selronor.passenger.R;
import com.selronor.passenger.home.bean.OrderInfoBean;
import com.selronor.passenger.util.AppUtils;

/**
 * Shown once an order is paid: the amount, the driver and the way; its button closes it and tells
 * the listener.
 */
public class WaitDriverDialog extends Dialog {

    public WaitDriverDialog(Context context, OrderInfoBean order, View.OnClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wait_driver);
        ((TextView) findViewById(R.id.wait_money)).setText(AppUtils.formatMoney(order.payMoney));
        ((TextView) findViewById(R.id.wait_driver_name)).setText(AppUtils.formatName(order.dName));
        ((TextView) findViewById(R.id.wait_route)).setText(order.startPosition + " → " + order.endPosition);
        // Dismisses first, so the listener runs with the dialog closed and gets the button as its
        // view.
        findViewById(R.id.wait_ok).setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
    }
}
