/*
 * Fragment that only supplies its layout, fragment_slippery, to BaseFragment.
 */
package com.selronor.passenger.home;

import com.selronor.component.base.BaseFragment;
import com.selronor.passenger.R;

public class SlipperyFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_slippery;
    }

}
