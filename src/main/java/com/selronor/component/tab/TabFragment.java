package com.selronor.component.tab;

import com.selronor.component.base.BaseFragment;

/**
 * A page of a tab pager that hears when its tab is selected, left or scrolled, and gets the back
 * press first.
 */
public class TabFragment extends BaseFragment {

    /**
     * @param firstLoad true on the tab's first selection only
     */
    public void onSelected(boolean firstLoad) {
    }

    public void onUnselected() {
    }

    public void onPageScrolling() {
    }

    /**
     * @return true if the press was handled
     */
    public boolean handleBackPressed() {
        return false;
    }
}
