package com.selronor.component.tab;

import android.support.v4.app.Fragment;

/**
 * One tab: its id, its title, the class of its page fragment and, once the pager made it, the
 * fragment itself. The first-load flag is true until the tab is first selected.
 */
public class TabInfo {

    private final int id;
    private final String name;
    private final Class<? extends Fragment> fragmentClass;
    private Fragment fragment;
    private boolean firstLoad = true;

    public TabInfo(int id, String name, Class<? extends Fragment> fragmentClass) {
        this.id = id;
        this.name = name;
        this.fragmentClass = fragmentClass;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }
}
