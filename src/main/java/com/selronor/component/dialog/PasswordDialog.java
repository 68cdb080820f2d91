/*
 * Lays out a pay-password prompt in code: a centred title, a GridPasswordView and a row of six
 * thin underline views, one per cell. The dialog registers no listener of its own; callers reach
 * the grid through getPasswordView to react to input, read the entry with getPassword and recolour
 * underlines through getUnderlines. The window asks for the soft keyboard, so typing can start
 * without a tap.
 */
package com.selronor.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronor.component.R;
import com.selronor.component.editText.GridPasswordView;
import com.selronor.component.util.DensityUtils;

/**
 * Asks for the six-digit pay password: a title, a {@link GridPasswordView} and one underline under
 * each of its cells, which the caller colours as digits come in.
 */
public class PasswordDialog extends Dialog {

    private final TextView titleView;
    private final GridPasswordView passwordView;
    /**
     * Six to match the grid's cell count; getUnderlines hands out this array, so callers change
     * these views directly.
     */
    private final View[] underlines = new View[6];

    public PasswordDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DensityUtils.dp2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth(DensityUtils.dp2px(context, 280));
        root.setBackgroundColor(context.getResources().getColor(R.color.white));
        root.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(context.getResources().getColor(R.color.common_dark));
        titleView.setPadding(0, 0, 0, padding);
        root.addView(titleView);

        passwordView = new GridPasswordView(context);
        root.addView(passwordView);

        LinearLayout underlineRow = new LinearLayout(context);
        int margin = DensityUtils.dp2px(context, 4);
        for (int i = 0; i < underlines.length; i++) {
            underlines[i] = new View(context);
            underlines[i].setBackgroundColor(context.getResources().getColor(R.color.common_divider_color));
            // Width 0 with weight 1 splits the row into six equal parts, each 2 dp tall.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, DensityUtils.dp2px(context, 2), 1);
            // Left, top and right margins only: neighbouring underlines are separated by two 4 dp
            // margins, 8 dp in all.
            lp.setMargins(margin, margin, margin, 0);
            underlineRow.addView(underlines[i], lp);
        }
        root.addView(underlineRow);
        setContentView(root);
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE shows the keyboard when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public GridPasswordView getPasswordView() {
        return passwordView;
    }

    /**
     * The first cell's underline.
     */
    public View getUnderline() {
        // The same view as getUnderlines()[0].
        return underlines[0];
    }

    public View[] getUnderlines() {
        return underlines;
    }

    public String getPassword() {
        // Reads the grid's hidden field, so it has fewer than six characters until the entry is
        // complete.
        return passwordView.getPassWord();
    }
}
