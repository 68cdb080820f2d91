/*
 * Fills item_notice rows from the paged notice list, reusing recycled row views; the time shows
 * the date and clock time joined by a space.
 */
package com.selronor.passenger.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selronor.baselib.util.DateUtils;
import com.selronor.component.ptr.adapter.PagedAdapter;
import com.selronor.passenger.R;
import com.selronor.passenger.message.bean.NoticeBean;

/**
 * Rows of the notice tab: title, time and the whole text of each notice.
 */
public class NoticeAdapter extends PagedAdapter<NoticeBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view handed back by the list already has this layout, so only a null one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
        }
        // Every text is set on every bind so that no value from a reused row stays; a notice with
        // no addTime gets an empty time text.
        NoticeBean notice = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(notice.title);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(notice.addTime == null ? ""
                : DateUtils.formatDate(notice.addTime) + " " + DateUtils.formatTime(notice.addTime));
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(notice.content);
        return convertView;
    }
}
