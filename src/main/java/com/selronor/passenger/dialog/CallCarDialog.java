package com.selronor.passenger.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;

import com.selronor.component.views.HaloButton;
import com.selronor.passenger.R;

/**
 * The call in progress: a halo button, the calling layout (its tap stops the calling) and the
 * layout shown once the calling is stopped, whose close button closes the dialog.
 */
public class CallCarDialog extends Dialog {

    private final HaloButton haloButton;
    private final LinearLayout callingLayout;
    private final LinearLayout canceledLayout;

    public CallCarDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_call_car);
        haloButton = findViewById(R.id.halo_button);
        callingLayout = findViewById(R.id.btn_clean_call_car);
        canceledLayout = findViewById(R.id.call_car_canceled);
        findViewById(R.id.call_car_close).setOnClickListener(v -> dismiss());
    }

    public HaloButton getHaloButton() {
        return haloButton;
    }

    public LinearLayout getCallingLayout() {
        return callingLayout;
    }

    public LinearLayout getCanceledLayout() {
        return canceledLayout;
    }
}
