/*
 * Binds affiche entries from the paged list to rows of the item_affiche layout, one row per item,
 * reusing row views the list hands back.
 */
package com.selronor.passenger.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selronor.baselib.util.DateUtils;
import com.selronor.component.ptr.adapter.PagedAdapter;
import com.selronor.passenger.R;
import com.selronor.passenger.message.bean.AfficheBean;

/**
 * Rows of the affiche tab: title, sub-title and the day it was added.
 */
public class AfficheAdapter extends PagedAdapter<AfficheBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list gives no recycled view; otherwise the old row's text views
        // are overwritten, so every field is set on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_affiche, parent, false);
        }
        // A missing addTime shows an empty time instead of the text left over from a reused row.
        AfficheBean affiche = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(affiche.mainTitle);
        ((TextView) convertView.findViewById(R.id.tv_sub_title)).setText(affiche.subTitle);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                affiche.addTime == null ? "" : DateUtils.formatDate(affiche.addTime));
        return convertView;
    }
}
