package com.selronor.component.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selronor.component.R;

/**
 * Sets the layout from {@link #getLayoutId()} and adds fragments into its
 * {@code fragment_container}.
 */
public class BaseFragmentActivity extends BaseActivity {

    protected String activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    /**
     * The host layout; the default holds only the fragment container.
     */
    protected int getLayoutId() {
        return R.layout.activity_common_fragment;
    }

    /**
     * Adds a new fragment of the given class to the container, or returns the one restored there.
     * The transaction runs when the activity starts, so arguments set right after still reach it.
     */
    protected Fragment addFragment(Class<? extends Fragment> fragcls) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = Fragment.instantiate(this, fragcls.getName());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
        return fragment;
    }

    public Context getContext() {
        return this;
    }
}
