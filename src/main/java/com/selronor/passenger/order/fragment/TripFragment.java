/*
 * Hosts a three-tab trip list: a title indicator over a pager whose pages are the trip list
 * fragments. start opens it inside a title bar activity, and onViewCreated builds the tabs and
 * wires the indicator to the pager. A pager adapter on the child fragment manager hands out one
 * fragment per tab, creating each lazily and keeping it in a field.
 */
package com.selronor.passenger.order.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.TitleBarFragmentActivity;
import com.selronor.component.tab.AppViewPager;
import com.selronor.component.tab.SimpleTitleIndicator;
import com.selronor.component.tab.TabInfo;
import com.selronor.passenger.R;
import com.selronor.passenger.order.trip.CompleteFragment;
import com.selronor.passenger.order.trip.ConductFragment;
import com.selronor.passenger.order.trip.UnfinishedFragment;

import java.util.ArrayList;

/**
 * 行程列表
 */

public class TripFragment extends BaseFragment {

    private SimpleTitleIndicator indicator;
    private AppViewPager viewPager;

    /**
     * Tab fragments, each null until the adapter first requests its page, then reused for every
     * later request.
     */
    private UnfinishedFragment unfinishedFragment;       //进行中
    private ConductFragment conductFragment;            //未完成
    private CompleteFragment completeFragment;            //已完成

    public static void start(Context context) {
        context.startActivity(TitleBarFragmentActivity.createIntentWithTitle(context,
                "我的行程", null, TripFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_trip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    public void setupViews(View view) {
        viewPager = (AppViewPager) view.findViewById(R.id.vp_repair_list);
        viewPager.setViewTouchMode(true);
        indicator = (SimpleTitleIndicator) view.findViewById(R.id.pagerindicator);
        // Tab ids 0 to 2 from buildTabs line up with the getItem positions, and the indicator
        // starts at index 0.
        indicator.init(0, buildTabs(), viewPager);
        // The child fragment manager is used because the pages are nested inside this fragment,
        // which ties their lifecycle to it rather than to the activity.
        viewPager.setAdapter(new TripPagerAdapter(getChildFragmentManager()));
    }

    private ArrayList<TabInfo> buildTabs() {
        ArrayList<TabInfo> tabs = new ArrayList<>(3);
        tabs.add(new TabInfo(0, "进行中", null));
        tabs.add(new TabInfo(1, "未完成", null));
        tabs.add(new TabInfo(2, "已完成", null));
        return tabs;
    }

    private class TripPagerAdapter extends FragmentPagerAdapter {

        public TripPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:                   //进行中
                    if (unfinishedFragment == null) {
                        unfinishedFragment = new UnfinishedFragment();
                    }
                    return unfinishedFragment;
                case 1:                   //未完成
                    if (conductFragment == null) {
                        conductFragment = new ConductFragment();
                    }
                    return conductFragment;
                case 2:                   //已完成
                    if (completeFragment == null) {
                        completeFragment = new CompleteFragment();
                    }
                    return completeFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Kept at 3 to match the three tabs from buildTabs and the three cases in getItem.
            return 3;
        }
    }
}
