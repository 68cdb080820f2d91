/*
 * Inflates one row per driver into driver_list, showing the name through AppUtils.formatName and
 * the rating as text. The confirm button gets no listener here; the caller wires it through
 * getConfirmButton. The close button dismisses the dialog and then passes its click to the
 * listener given to the constructor.
 */
package com.selronor.passenger.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronor.passenger.R;
import com.selronor.passenger.home.bean.OrderInfoBean;
import com.selronor.passenger.user.bean.DriverBean;
import com.selronor.passenger.util.AppUtils;

import java.util.List;

/**
 * The drivers offered for the called car, each with name and rating, a confirm button that the
 * caller wires, and a close button that closes the dialog and tells the listener.
 */
public class DriverSelectDialog extends Dialog {

    private final Button confirmButton;

    public DriverSelectDialog(Context context, OrderInfoBean order, List<DriverBean> drivers,
                              View.OnClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_driver_select);
        LinearLayout driverList = findViewById(R.id.driver_list);
        // An empty list adds no rows, but the dialog still shows its buttons.
        for (DriverBean driver : drivers) {
            // Inflating against driverList without attaching gives the row the parent's layout
            // params; addView on the next lines then adds it.
            View item = LayoutInflater.from(context).inflate(R.layout.item_driver_select, driverList, false);
            ((TextView) item.findViewById(R.id.driver_select_name)).setText(AppUtils.formatName(driver.name));
            ((TextView) item.findViewById(R.id.driver_select_star)).setText(String.valueOf(driver.star));
            driverList.addView(item);
        }
        confirmButton = findViewById(R.id.driver_select_confirm);
        // dismiss() runs before the listener, so the dialog is already closed when the listener
        // runs; the view passed to it is the close button.
        findViewById(R.id.driver_select_close).setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
    }

    public Button getConfirmButton() {
        return confirmButton;
    }
}
