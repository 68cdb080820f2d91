/*
 * Fragment that only supplies its layout, fragment_process, to BaseFragment.
 */
package com.selronor.passenger.home;

import com.selronor.component.base.BaseFragment;
import com.selronor.passenger.R;

public class ProcessFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_process;
    }

}
