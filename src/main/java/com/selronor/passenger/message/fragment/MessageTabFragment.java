/*
 * Screen with two tabs, announcements at position 0 and notices at position 1, opened inside a
 * CommonFragmentActivity by start or startWithPushType. onViewCreated reads the arguments before
 * initViews, so the chosen tab index reaches both the title indicator and the pager. The pager
 * adapter creates each child fragment once and keeps it in a field. If a pushType was passed,
 * pressing back launches MainActivity.
 */
package com.selronor.passenger.message.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;

import com.selronor.component.base.BackPressHandler;
import com.selronor.component.base.BaseFragment;
import com.selronor.component.base.CommonFragmentActivity;
import com.selronor.component.tab.AppViewPager;
import com.selronor.component.tab.SimpleTitleIndicator;
import com.selronor.component.tab.TabInfo;
import com.selronor.component.tab.TitleIndicator;
import com.selronor.passenger.R;
import com.selronor.passenger.activitys.MainActivity;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageTabFragment extends BaseFragment implements
        View.OnClickListener, BackPressHandler, TitleIndicator.OnClickTabListener {
    private AppViewPager viewPager;
    /**
     * Index of the tab shown first, taken from the "type" argument: 0 is announcements and 1 is
     * notices. It stays 0 when there are no arguments.
     */
    private int tabType;
    private SimpleTitleIndicator tabIndicator;
    private ImageView backButton;

    private AfficheFragment afficheFragment;
    private NoticeFragment noticeFragment;
    /**
     * Stays -1 unless startWithPushType supplies a value; any other value makes handleBackPressed
     * launch MainActivity.
     */
    private int pushType = -1;

    public static void start(Context context, int tabType) {
        Bundle args = new Bundle();
        // The "type" key must match what onViewCreated reads. No pushType is stored here, so it
        // reads back as -1.
        args.putInt("type", tabType);
        context.startActivity(CommonFragmentActivity.createIntent(context, args, MessageTabFragment.class));
    }

    public static void startWithPushType(Context context, int tabType, int pushType) {
        Bundle args = new Bundle();
        args.putInt("type", tabType);
        args.putInt("pushType", pushType);
        context.startActivity(CommonFragmentActivity.createIntent(context, args, MessageTabFragment.class));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_tab;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            tabType = getArguments().getInt("type");
            // The -1 default keeps the plain start path apart from the push path. Passing -1 to
            // startWithPushType therefore behaves like start.
            pushType = getArguments().getInt("pushType", -1);
        }
        initViews(view);
    }

    public void initViews(View view) {
        backButton = ((ImageView) view.findViewById(R.id.back));
        backButton.setOnClickListener(this);
        viewPager = (AppViewPager) view.findViewById(R.id.vp_repair_list);
        viewPager.setViewTouchMode(true);
        tabIndicator = (SimpleTitleIndicator) view.findViewById(R.id.pagerindicator);
        ArrayList<TabInfo> tabInfos = createTabInfos();
        tabIndicator.init(tabType, tabInfos, viewPager);
        tabIndicator.setOnClickTabListener(this);
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(tabType);
    }

    /**
     * Two tabs whose ids match pager positions 0 and 1, with empty titles; this count must agree
     * with TabPagerAdapter.getCount.
     */
    private ArrayList<TabInfo> createTabInfos() {
        ArrayList<TabInfo> tabs = new ArrayList<>(2);
        tabs.add(new TabInfo(0, "", null));
        tabs.add(new TabInfo(1, "", null));
        return tabs;
    }

    @Override
    public void onTabClick(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public boolean handleBackPressed() {
        // opened from a push: return to the main screen
        if (pushType != -1) {
            Intent intent = new Intent(getContext(), MainActivity.class);
            getActivity().startActivity(intent);
        }
        // false is returned in both cases, including after MainActivity has been started.
        return false;
    }


    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Later calls return the cached fragments. Any position other than 0 or 1 would give
            // null, but getCount of 2 keeps positions in range.
            switch (position) {
                case 0: {
                    if (afficheFragment == null) {
                        afficheFragment = new AfficheFragment();
                    }
                    return afficheFragment;
                }
                case 1: {
                    if (noticeFragment == null) {
                        noticeFragment = new NoticeFragment();
                    }
                    return noticeFragment;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }
}
