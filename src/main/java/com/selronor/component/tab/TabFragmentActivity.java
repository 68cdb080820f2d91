package com.selronor.component.tab;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.selronor.baselib.util.DebugUtils;
import com.selronor.component.R;
import com.selronor.component.base.BaseFragmentActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Activity that shows fragments in a view pager with a title indicator
 * and handles the tab switches and clicks.
 */
public abstract class TabFragmentActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
        TitleIndicator.OnClickTabListener {
    private static final boolean DEBUG = DebugUtils.isDebug();
    private static final String TAG = "TabFragmentActivity";

    private int currentIndex = 0;
    /** The index current selected. */
    protected int selectedIndex = -1;

    protected ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    protected TabFragmentPagerAdapter pagerAdapter = null;

    /**
     * The layout must contain:
     * <ul>
     * <li>ViewPager layout id = <code>R.id.pager</code></li>
     * <li>TitleIndicator layout id = <code>R.id.pagerindicator</code></li>
     * </ul>
     */
    protected TitleIndicator indicator;
    protected AppViewPager viewPager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initTabs, which looks up R.id.pager and
        // R.id.pagerindicator.
        setContentView(getLayoutId());
        initTabs();
        onPostInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, tabs is null; findTabById checks for that and returns null.
        tabs.clear();
        tabs = null;
        pagerAdapter = null;
        viewPager = null;
        indicator = null;
    }

    /**
     * Sets up the tabs, the pager and the indicator.
     */
    public final void initTabs() {
        currentIndex = getDefaultTabIndex(tabs);

        // the starting tab may be passed in the intent
        final Intent intent = getIntent();
        if (intent != null) {
            // The "tab" extra overrides the default tab, and an index past the last tab falls back
            // to 0.
            currentIndex = intent.getIntExtra("tab", currentIndex);
            if (currentIndex >= tabs.size()) {
                currentIndex = 0;
            }
        }
        if (DEBUG) {
            Log.d(TAG, "mTabs.size() == " + tabs.size() + ", cur: " + currentIndex);
        }
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), tabs);

        viewPager = (AppViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the tab count, so every tab's page is kept alive once created.
        viewPager.setOffscreenPageLimit(tabs.size());

        indicator = (TitleIndicator) findViewById(R.id.pagerindicator);
        indicator.init(currentIndex, tabs, viewPager);
        indicator.setOnClickTabListener(this);
        indicator.setSmoothScroll(false);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(currentIndex, false);
        final Message message = createReadyMessage();
        // The message is created now but runs in a posted callback, after the indicator and pager
        // have been set up.
        viewPager.post(() -> onTabLoaded(message));
    }

    private void onTabLoaded(final Message message) {
        final TabInfo info = findTabById(currentIndex);
        // isFirstLoad is passed to the fragment and then cleared, so a tab sees true only on its
        // first selection.
        selectedIndex = currentIndex;
        if (info != null && info.getFragment() != null
                && info.getFragment() instanceof TabFragment) {
            ((TabFragment) info.getFragment()).onSelected(info.isFirstLoad());
            info.setFirstLoad(false);
        }
        // createReadyMessage returns null by default, and then nothing is sent.
        if (message != null) {
            message.sendToTarget();
        }
    }

    protected TabInfo findTabById(final int id) {
        if (tabs == null) {
            return null;
        }
        for (int N = tabs.size(), i = 0; i < N; i++) {
            final TabInfo info = tabs.get(i);
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }


    /**
     * Returns the index of the default tab selected upon activity create.
     *
     * @param list the tabs to show
     * @return The index of the tab to initially display.
     */
    protected abstract int getDefaultTabIndex(ArrayList<TabInfo> list);


    /**
     * After initialized the controls , execute this function
     */
    protected void onPostInit() {

    }

    /**
     * create a message that is sent once the first page is shown
     */
    protected Message createReadyMessage() {
        return null;
    }

    /**
     * @return true if the current tab's fragment handled the back press.
     */
    protected boolean handleBackPressed() {
        final TabInfo info = tabs.get(viewPager.getCurrentItem());
        if (info.getFragment() != null && info.getFragment() instanceof TabFragment) {
            return ((TabFragment) info.getFragment()).handleBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The activity finishes unless the current tab's fragment reports that it handled the back
        // press.
        if (!handleBackPressed()) {
            finish();
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_tab_fragment;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // This must come after super.onSaveInstanceState, because noteStateNotSaved clears the
        // fragment manager's saved-state flag that the save has just set.
        noteFragmentStateNotSaved();

    }



    /**
     * Calls noteStateNotSaved on the activity's fragment manager through
     * reflection after the state has been saved.
     */
    private void noteFragmentStateNotSaved() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        try {
            Class<?> cls = getClass();
            // Walks up from the superclass of the runtime class to the first class whose simple
            // name is "Activity". Running past the top gives a null class, and the catch below
            // logs that.
            do {
                cls = cls.getSuperclass();
            } while (!"Activity".equals(cls.getSimpleName()));

            final Field mFragments = cls.getDeclaredField("mFragments");
            mFragments.setAccessible(true);
            final Object objFragmentManager = mFragments.get(this);
            final Class<?> cls_FragmentManager = objFragmentManager.getClass();

            final Method mNoteStateNotSaved = cls_FragmentManager
                    .getDeclaredMethod("noteStateNotSaved");
            mNoteStateNotSaved.invoke(objFragmentManager);

            Log.d(TAG, "Successful call for noteStateNotSaved!!!");
        } catch (final Exception ex) {
            Log.e(TAG, "Exception on worka FM.noteStateNotSaved", ex);
        }
    }
}
