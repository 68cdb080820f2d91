/*
 * Fills one list row per balance record of the paged list: the record's name, its time as date
 * then time of day, and the amount text as given. A recycled row view is reused when one is passed
 * in, and item_amount is inflated only otherwise.
 */
package com.selronor.passenger.user.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selronor.baselib.util.DateUtils;
import com.selronor.component.ptr.adapter.PagedAdapter;
import com.selronor.passenger.R;
import com.selronor.passenger.user.bean.AmountBean;

/**
 * Rows of the wallet: what each balance record was, its time and the signed amount.
 */
public class AmountAdapter extends PagedAdapter<AmountBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amount, parent, false);
        }
        // Every field is set on each call because a recycled row still shows the previous record.
        AmountBean record = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(record.name);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                DateUtils.formatDate(record.time) + " " + DateUtils.formatTime(record.time));
        ((TextView) convertView.findViewById(R.id.tv_money)).setText(record.money);
        return convertView;
    }
}
