/*
 * Home fragment that builds a tab pager and tells each tab fragment when it is selected,
 * unselected or scrolled. setupViews fills the tab list, attaches the adapter and indicator, jumps
 * to the start tab and posts the first selection to the pager's queue. currentPosition and
 * lastPosition track the active and previous tabs. Each selection passes the tab's first-load flag
 * to onSelected and then clears it, so only a tab's first selection reports a first load. Only one
 * tab, MapFragment at position 0, is added.
 */
package com.selronor.passenger.home;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selronor.component.base.BaseFragment;
import com.selronor.component.tab.AppViewPager;
import com.selronor.component.tab.TabInfo;
import com.selronor.component.tab.TitleIndicator;
import com.selronor.passenger.R;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment implements ViewPager.OnPageChangeListener, TitleIndicator.OnClickTabListener {

    private MainTitleIndicator titleIndicator;
    private AppViewPager viewPager;
    private com.selronor.component.tab.TabFragmentPagerAdapter tabPagerAdapter;
    /**
     * Index of the tab shown now, used directly as an index into tabs.
     */
    private int currentPosition;
    /**
     * Previous tab index, used to send onUnselected and to skip repeat selections of the same tab.
     */
    private int lastPosition;
    private List<TabInfo> tabs = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        // addTabs fills the list and returns the start index, here 0.
        currentPosition = addTabs(tabs);
        tabPagerAdapter = new com.selronor.component.tab.TabFragmentPagerAdapter(getFragmentManager(), tabs);
        viewPager = (AppViewPager) findView(R.id.home_pager);
        viewPager.setAdapter(tabPagerAdapter);
        // The limit is the tab count minus one, so every other tab's page is kept rather than
        // recreated.
        viewPager.setOffscreenPageLimit(tabs.size() - 1);
        viewPager.setViewTouchMode(true);
        titleIndicator = (MainTitleIndicator) findView(R.id.home_indicator);
        titleIndicator.init(currentPosition, tabs, viewPager);
        titleIndicator.setOnClickTabListener(this);
        titleIndicator.setSmoothScroll(false);
        viewPager.addOnPageChangeListener(this);
        //first time load
        viewPager.setCurrentItem(currentPosition, false);
        final Message msg = getFirstLoadMessage();
        // Posting delays the first onSelected until the queued runnable runs, after setupViews has
        // returned.
        viewPager.post(() -> dispatchTabLoad(msg));
    }

    private void dispatchTabLoad(Message msg) {
        // Records the start tab as last, so a later onPageSelected for another tab sends
        // onUnselected to it.
        TabInfo info = tabs.get(currentPosition);
        lastPosition = currentPosition;
        if (info != null && info.getFragment() != null && info.getFragment() instanceof com.selronor.component.tab.TabFragment) {
            ((com.selronor.component.tab.TabFragment) info.getFragment()).onSelected(info.isFirstLoad());
            // Clearing the flag makes later selections of this tab pass false.
            info.setFirstLoad(false);
        }

        // Null from getFirstLoadMessage here, so nothing is sent unless a subclass returns a message.
        if (msg != null) {
            msg.sendToTarget();
        }
    }

    /**
     * Hook for subclasses. A non-null message is sent to its target after the first tab load.
     */
    protected Message getFirstLoadMessage() {
        return null;
    }

    private int addTabs(List<TabInfo> tabs) {
        // Single tab with id 0 and title "项目", showing MapFragment.
        tabs.add(new TabInfo(0, "项目", MapFragment.class));
        return 0;
    }

    @Override
    public void onTabClick(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Every tab fragment is notified on each scroll callback, not just the visible one.
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo info = tabs.get(i);
            if (info.getFragment() != null && info.getFragment() instanceof com.selronor.component.tab.TabFragment) {
                ((com.selronor.component.tab.TabFragment) info.getFragment()).onPageScrolling();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // The bounds check keeps an out-of-range lastPosition from indexing the list.
        if (lastPosition != currentPosition && lastPosition >= 0 && lastPosition < tabs.size()) {
            TabInfo beforeInfo = tabs.get(lastPosition);
            if (beforeInfo.getFragment() != null && beforeInfo.getFragment() instanceof com.selronor.component.tab.TabFragment) {
                ((com.selronor.component.tab.TabFragment) beforeInfo.getFragment()).onUnselected();
            }
        }

        // Reselecting the current tab does nothing. Example: moving from 0 to 1 unselects tab 0,
        // selects tab 1, then sets lastPosition to 1.
        if (currentPosition != lastPosition) {
            TabInfo theTabInfo = tabs.get(currentPosition);
            if (theTabInfo.getFragment() != null && theTabInfo.getFragment() instanceof com.selronor.component.tab.TabFragment) {
                ((com.selronor.component.tab.TabFragment) theTabInfo.getFragment()).onSelected(theTabInfo.isFirstLoad());
                theTabInfo.setFirstLoad(false);
            }
        }

        lastPosition = currentPosition;


    }
}
