/*
 * Inflates the layout whose resource id arrives in the "param1" argument and creates a
 * SpringSystem once its view exists.
 */
package com.selronor.component.ptr.pulltorefresh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.rebound.SpringSystem;
import com.selronor.component.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class GuideFragment extends Fragment {

    private int layoutId;
    private SpringSystem spring;
    boolean ready;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle carrying "param1".
        layoutId = getArguments().getInt("param1");
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ready and spring are set again each time a view is created, including when the view is
        // recreated.
        ready = false;
        spring = SpringSystem.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (layoutId == R.layout.layout_guide1) {
            boolean ready = this.ready;
        }
    }
}
