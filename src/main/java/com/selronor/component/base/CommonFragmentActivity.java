/*
 * Hosts one fragment whose class travels in the launching Intent. createIntent packs the fragment
 * class, an optional activity name and the caller's extras. onCreate reads them back, adds the
 * fragment with addFragment and hands the extras to it as arguments. Back presses and key downs
 * reach the fragment first and fall through to the activity only when it does not consume them.
 */
package com.selronor.component.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.selronor.component.R;
import com.selronor.component.util.StatusBarHelper;

public class CommonFragmentActivity extends BaseFragmentActivity {

    protected Fragment fragment;

    public static Intent createIntent(Context context,
                                      Bundle intentData,
                                      Class<? extends Fragment> fragcls) {
        return createIntent(context, null, intentData, fragcls);
    }

    public static Intent createIntent(Context context,
                                      String activityname,
                                      Bundle intentData,
                                      Class<? extends Fragment> fragcls) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        if (activityname != null) {
            intent.putExtra("extra.activityname", activityname);
        }
        // A Class is Serializable, which is how onCreate reads it back with getSerializableExtra.
        // Caller extras added below overwrite this key or the name if they reuse either key.
        intent.putExtra("extra.fragcls", fragcls);
        if (intentData != null) {
            intent.putExtras(intentData);
        }
        return intent;
    }

    private boolean disableAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Set before super.onCreate, so the field already holds the name while the base class runs
        // its setup.
        activityName = intent.getStringExtra("extra.activityname");
        super.onCreate(savedInstanceState);
        StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.common_titlebar_bg));
        Class fragcls = (Class) intent.getSerializableExtra("extra.fragcls");
        this.fragment = addFragment(fragcls);

        // getExtras holds every extra, including extra.fragcls and extra.activityname. Arguments
        // the fragment already has are kept.
        Bundle intentData = this.getIntent().getExtras();
        if (intentData != null) {
            if (this.fragment.getArguments() == null) {
                this.fragment.setArguments(intentData);
            }
        }

        // createIntent never writes this key; callers must put it in intentData.
        disableAnim = getIntent().getBooleanExtra("extra.disable_anim", false);
    }

    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            if (fragment instanceof BackPressHandler) {
                if (((BackPressHandler) fragment).handleBackPressed()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        if (disableAnim) {
            // Called after finish so that no exit animation plays.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        fragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getFragment();
        if (fragment instanceof BaseFragment) {
            if (((BaseFragment) fragment).handleKeyEvent(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
