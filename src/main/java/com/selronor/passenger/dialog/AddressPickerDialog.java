/*
 * Full-screen address search dialog that only inflates its layout and holds six of its views. The
 * search itself, the city change, filling the list and the result text all belong to the caller,
 * who reaches these views through the getters.
 */
package com.selronor.passenger.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selronor.passenger.R;

/**
 * Full-screen address search: a header, the city (tap to change it), a search field, the list of
 * places, a text for a search that found nothing, and a close button.
 */
public class AddressPickerDialog extends Dialog {

    private final TextView headerView;
    private final TextView cityView;
    private final EditText searchEdit;
    private final TextView resultView;
    private final ListView listView;
    private final View closeView;

    public AddressPickerDialog(Context context) {
        super(context);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_address_picker);
        // Set after the content so the window fills the screen instead of taking the default
        // dialog size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each id must exist in dialog_address_picker, or the field is null.
        headerView = findViewById(R.id.address_header);
        cityView = findViewById(R.id.address_city);
        searchEdit = findViewById(R.id.address_search);
        resultView = findViewById(R.id.address_result);
        listView = findViewById(R.id.address_list);
        closeView = findViewById(R.id.address_close);
    }

    public void setHeader(String header) {
        headerView.setText(header);
    }

    public TextView getCityView() {
        return cityView;
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }

    public TextView getResultView() {
        return resultView;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Nothing here dismisses the dialog, so the listener has to call dismiss() if the close button
     * should close it.
     */
    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }
}
