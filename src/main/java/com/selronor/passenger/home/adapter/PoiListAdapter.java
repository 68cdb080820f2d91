/*
 * Adapter over a list of places that it holds by reference, not by copy. The caller changes that
 * list and then calls refresh() to redraw. getView reuses a recycled row when one is given, fills
 * in the place's name and address, and sets a click listener that passes the row's position to
 * OnPoiClickListener.
 */
package com.selronor.passenger.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.selronor.passenger.R;

import java.util.List;

/**
 * The places of the address picker: name and address; a tap hands its position to the listener.
 */
public class PoiListAdapter extends BaseAdapter {

    public interface OnPoiClickListener {
        void onPoiClick(int position);
    }

    private final Activity activity;
    /**
     * The caller's own list; adding to or clearing it changes what getCount and getView see.
     */
    private final List<PoiInfo> poiList;
    private OnPoiClickListener listener;

    public PoiListAdapter(Activity activity, List<PoiInfo> poiList) {
        this.activity = activity;
        this.poiList = poiList;
    }

    public void setOnPoiClickListener(OnPoiClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the list's current places.
     */
    public void refresh() {
        // Needed after each change to the shared list, or the ListView keeps drawing the old rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return poiList.size();
    }

    @Override
    public PoiInfo getItem(int position) {
        return poiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts and listener until the lines below overwrite all
        // three.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_poi, parent, false);
        PoiInfo poi = poiList.get(position);
        ((TextView) view.findViewById(R.id.poi_name)).setText(poi.name);
        ((TextView) view.findViewById(R.id.poi_address)).setText(poi.address);
        // The listener is set again on every bind, so a reused row reports its new position. It is
        // read at click time, so it must be set before the user taps.
        view.setOnClickListener(v -> listener.onPoiClick(position));
        return view;
    }
}
