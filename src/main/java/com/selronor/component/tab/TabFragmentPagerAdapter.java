/*
 * A pager adapter whose pages are made from the tabs' fragment classes. FragmentPagerAdapter calls
 * getItem only when the manager holds no fragment for a position. instantiateItem runs for new and
 * restored fragments alike, so each TabInfo gets its live fragment in both cases.
 */
package com.selronor.component.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages made from the tabs' fragment classes. Each page's fragment, new or restored, is kept in
 * its {@link TabInfo}.
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<TabInfo> tabs;

    public TabFragmentPagerAdapter(FragmentManager fm, List<TabInfo> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // The class needs a public no-argument constructor; any reflection failure is rethrown
            // with the position.
            return tabs.get(position).getFragmentClass().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create the fragment of tab " + position, e);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The list is shared with the caller, so the TabInfo objects seen there are updated in
        // place.
        tabs.get(position).setFragment(fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
