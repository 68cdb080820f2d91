/*
 * Renders trip rows from the paged trip list: the date and time three spaces apart, a status label
 * chosen from the numeric status, and the start and end names.
 */
package com.selronor.passenger.order.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selronor.baselib.util.DateUtils;
import com.selronor.component.ptr.adapter.PagedAdapter;
import com.selronor.passenger.R;
import com.selronor.passenger.user.bean.TripBean;

/**
 * Rows of the trip tabs: the time and status of each trip, its start and its destination.
 */
public class TripListAdapter extends PagedAdapter<TripBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip_list, parent, false);
        }
        // formatDate and formatTime both get the same time value, so the row reads as one date
        // followed by its clock time.
        TripBean trip = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                DateUtils.formatDate(trip.time) + "   " + DateUtils.formatTime(trip.time));
        ((TextView) convertView.findViewById(R.id.tv_status)).setText(statusText(trip.status));
        ((TextView) convertView.findViewById(R.id.tv_start)).setText(trip.startPosition);
        ((TextView) convertView.findViewById(R.id.tv_end)).setText(trip.endPosition);
        return convertView;
    }

    /**
     * Maps the status to its label: 5 awaiting payment, 6 awaiting evaluation, 7 completed, 8
     * closed. Any other value, including those below 5, reads as in progress; e.g. status 3 shows
     * 进行中.
     */
    private static String statusText(int status) {
        switch (status) {
            case 5:
                return "待支付";
            case 6:
                return "待评价";
            case 7:
                return "已完成";
            case 8:
                return "已关闭";
            default:
                return "进行中";
        }
    }
}
