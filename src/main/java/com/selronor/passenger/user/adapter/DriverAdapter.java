/*
 * Fills one picker row per driver of the paged list with name, phone and star rating. It reuses a
 * recycled row when given one and inflates item_driver otherwise.
 */
package com.selronor.passenger.user.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selronor.component.ptr.adapter.PagedAdapter;
import com.selronor.passenger.R;
import com.selronor.passenger.user.bean.DriverBean;

/**
 * Rows of the driver picker: the name, phone and star rating of each driver of the passenger's
 * trips.
 */
public class DriverAdapter extends PagedAdapter<DriverBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_driver, parent, false);
        }
        // Every field is rewritten for each position because a reused row still holds another
        // driver's values. The rating is passed to the RatingBar as its number of stars.
        DriverBean driver = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(driver.name);
        ((TextView) convertView.findViewById(R.id.tv_phone)).setText(driver.phone);
        ((RatingBar) convertView.findViewById(R.id.rb_star)).setRating(driver.star);
        return convertView;
    }
}
