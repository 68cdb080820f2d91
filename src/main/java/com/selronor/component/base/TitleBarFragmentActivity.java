/*
 * Single-fragment host that inflates activity_fragment and shows the Intent's title on its
 * AppTitleBar. Its own createIntent targets this class, always writes an activity name and adds
 * the title under extra.title. onCreate fetches the title bar after the base setup. The title
 * bar's back action calls handleBackPressed, which routes into the normal back path.
 */
package com.selronor.component.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.selronor.component.R;
import com.selronor.component.views.AppTitleBar;

/**
 * Activity包括Fragment
 */
public class TitleBarFragmentActivity extends CommonFragmentActivity
        implements BackPressHandler {
    public static Intent createIntentWithTitle(Context context, String title,
                                       Bundle intentData,
                                       Class<? extends Fragment> cls) {
        // A null activity name makes createIntent fall back to cls.getName(), the fully qualified
        // class name of the fragment.
        return createIntent(context, title, null, intentData, cls);
    }

    public static Intent createIntent(Context context, String title, String activityName,
                                      Bundle intentData,
                                      Class<? extends Fragment> cls) {
        activityName = TextUtils.isEmpty(activityName) ? cls.getName() : activityName;
        Intent intent = new Intent(context, TitleBarFragmentActivity.class);
        intent.putExtra("extra.activityname", activityName);
        intent.putExtra("extra.fragcls", cls);
        intent.putExtra("extra.title", title);

        if (intentData != null) {
            intent.putExtras(intentData);
        }
        return intent;
    }

    protected AppTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.titleBar = (AppTitleBar) findViewById(R.id.titlebar);
        // The layout may lack a titlebar view; in that case no title or back handler is set.
        if (titleBar != null) {
            titleBar.setBackHandler(this);
            titleBar.setTitle(getIntent().getStringExtra("extra.title"));
        }
    }

    public AppTitleBar getTitleBar() {
        return this.titleBar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    public boolean handleBackPressed() {
        onBackPressed();
        // Always reports the press as handled, since onBackPressed has already dealt with it.
        return true;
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
