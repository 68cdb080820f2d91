/*
 * Builds a list dialog in code: an optional title above a ListView that shows the given strings
 * through a plain single-line ArrayAdapter. Clicking a row passes this dialog and the row index to
 * the listener and then dismisses, so the listener runs while the dialog is still showing.
 */
package com.selronor.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selronor.component.R;
import com.selronor.component.util.DensityUtils;

import java.util.List;

/**
 * A list of choices; a click reports the chosen index to the listener and closes the dialog. A
 * null title shows none.
 */
public class ListDialog extends Dialog {

    public ListDialog(Context context, String title, List<String> items, DialogInterface.OnClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth(DensityUtils.dp2px(context, 280));
        root.setBackgroundColor(context.getResources().getColor(R.color.white));
        // Without a title no view is added at all, so the list starts at the top of the panel.
        if (title != null) {
            TextView titleView = new TextView(context);
            int padding = DensityUtils.dp2px(context, 16);
            titleView.setPadding(padding, padding, padding, padding);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTextColor(context.getResources().getColor(R.color.common_dark));
            titleView.setText(title);
            root.addView(titleView);
        }
        ListView listView = new ListView(context);
        // ArrayAdapter keeps the caller's list itself, so changes to that list show up only when
        // the adapter is notified.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The listener has to be non-null; the row position arrives as its which argument.
            listener.onClick(this, position);
            dismiss();
        });
        root.addView(listView);
        // This class does not override setContentView, so the ordinary Dialog method takes the
        // whole root.
        setContentView(root);
    }
}
