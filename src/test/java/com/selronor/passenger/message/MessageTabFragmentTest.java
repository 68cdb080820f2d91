/*
 * Checks the message screen for a logged-in passenger on a fresh PassengerServer: the affiche
 * list, the notice list with load more and pull to refresh, and the empty view. open starts
 * MessageTabFragment at a tab, builds the recorded intent into a CommonFragmentActivity and finds
 * the page among its child fragments by type. count reads the list adapter. The lists load
 * asynchronously, so every check waits for a count.
 */
package com.selronor.passenger.message;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selronor.component.base.CommonFragmentActivity;
import com.selronor.component.ptr.pulltorefresh.PullToRefreshListFragment;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.message.bean.AfficheBean;
import com.selronor.passenger.message.bean.NoticeBean;
import com.selronor.passenger.message.fragment.AfficheFragment;
import com.selronor.passenger.message.fragment.MessageTabFragment;
import com.selronor.passenger.message.fragment.NoticeFragment;
import com.selronor.server.PassengerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTabFragmentTest {
    private static final String PHONE = "13800000002";
    private PassengerServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = PassengerServer.start();
        app = RuntimeEnvironment.getApplication();
        TestSupport.login(server, app, PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The bare Activity only captures the intent MessageTabFragment.start sends; tab 0 is used for
     * affiches and tab 1 for notices. If no child page has the type, it throws AssertionError.
     */
    @SuppressWarnings("unchecked")
    private <F extends Fragment> F open(int tab, Class<F> page) {
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        MessageTabFragment.start(home, tab);
        CommonFragmentActivity activity = Robolectric.buildActivity(CommonFragmentActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        for (Fragment f : activity.getFragment().getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return (F) f;
            }
        }
        throw new AssertionError("no page " + page);
    }

    private static int count(PullToRefreshListFragment<?> list) {
        // Returns -1 while there is no adapter yet, which keeps "not loaded" apart from a loaded
        // empty list of 0.
        return list.getBaseAdapter() == null ? -1 : list.getBaseAdapter().getCount();
    }

    @Test
    public void affichesLoadAndOpenTheirContent() {
        AfficheFragment affiches = open(0, AfficheFragment.class);
        TestSupport.waitFor(() -> count(affiches) == 2);
        AfficheBean first = (AfficheBean) affiches.getBaseAdapter().getItem(0);
        ListView list = affiches.getView().findViewById(android.R.id.list);
        // Clicking the first row opens a page that carries that affiche's content as an extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(first.content, page.getStringExtra("content"));

        // opened from the home screen, not from a push: back only closes the messages
        affiches.getActivity().onBackPressed();
        // After back, no further activity has been started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noticesLoadMoreAndRefreshOnPull() {
        // These 20 notices add to the two the server already holds for every passenger, giving 22;
        // the first page shows 20.
        for (int i = 0; i < 20; i++) {
            server.notice(PHONE, "通知" + i, "内容" + i);
        }
        NoticeFragment notices = open(1, NoticeFragment.class);
        TestSupport.waitFor(() -> count(notices) == 20);
        ListView list = notices.getView().findViewById(android.R.id.list);
        // Selecting the last row of the first page triggers load more, which brings the count to
        // 22.
        list.setSelection(19);
        TestSupport.waitFor(() -> count(notices) == 22);

        server.notice(PHONE, "最新通知", "内容");
        list.setSelection(0);
        TestSupport.waitFor(() -> list.getFirstVisiblePosition() == 0);
        View ptr = notices.getPtrFrameLayout();
        // The drag goes down at y=10, moves from 30 to 390 in steps of 30 and is released at 400,
        // enough to pass the refresh threshold.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 400; y += 30) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        // Refreshing reloads only the first page, so the count drops back to 20 with the newest
        // notice first.
        TestSupport.waitFor(() -> count(notices) == 20
                && "最新通知".equals(((NoticeBean) notices.getBaseAdapter().getItem(0)).title));
    }

    @Test
    public void emptyNoticeListShowsEmptyView() throws Exception {
        // a passenger without notices: the stand-in seeds two for everyone, so they are taken away
        ((List<?>) TestSupport.field(TestSupport.field(server, "db"), "notices")).clear();

        NoticeFragment notices = open(1, NoticeFragment.class);
        ArrayList<View> empty = new ArrayList<>();
        TestSupport.waitFor(() -> {
            // findViewsWithText appends on each poll, so the list can hold repeats; only the first
            // match is checked for being shown.
            notices.getView().findViewsWithText(empty, "暂无数据", View.FIND_VIEWS_WITH_TEXT);
            return count(notices) == 0 && !empty.isEmpty() && empty.get(0).isShown();
        });
    }
}
