/*
 * Exercises the fragment-hosting activities under Robolectric by building each host around a small
 * fragment declared here and checking what reaches that fragment. The nested fragments record what
 * the host does to them, such as back presses and the row kinds made, so assertions read those
 * fields after driving clicks or the main looper. The host helper runs the whole setup lifecycle,
 * so every hosted fragment is already resumed when a test starts. Queued main-thread work only
 * runs when a test idles the main looper, which is why several tests idle it before asserting.
 */
package com.selronor.component.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selronor.baselib.network.BaseResponse;
import com.selronor.component.R;
import com.selronor.component.bean.TaskException;
import com.selronor.component.ptr.adapter.BaseListAdapter;
import com.selronor.component.tab.TabFragment;
import com.selronor.component.tab.TabFragmentActivity;
import com.selronor.component.tab.TabInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentHostTest {

    /**
     * Counts each back press in presses and returns consume, so a test decides whether the host
     * keeps the press or passes it on.
     */
    public static class BackFragment extends BaseFragment implements BackPressHandler {
        int presses;
        boolean consume;

        @Override
        public boolean handleBackPressed() {
            presses++;
            return consume;
        }
    }

    /** Rows of two kinds, odd and even; records the kind of each row view it makes. */
    public static class TwoKindsFragment extends SimpleListFragment<String> {
        /**
         * One entry per createItemView call, in call order; duplicates are kept, so the test
         * compares it as a set.
         */
        final List<Integer> madeTypes = new ArrayList<>();

        @Override
        protected View createItemView(int type, ViewGroup parent) {
            madeTypes.add(type);
            return new TextView(parent.getContext());
        }

        @Override
        protected void bindItemView(View view, String item) {
            ((TextView) view).setText(item);
        }

        @Override
        protected int getItemViewType(int position) {
            // With three items a, b, c, positions 0, 1, 2 give kinds 0, 1, 0, so both kinds are
            // needed.
            return position % 2;
        }

        @Override
        protected int getViewTypeCount() {
            // Matches the range getItemViewType returns, 0 and 1; ListView requires every view
            // type to lie in 0 to count minus 1.
            return 2;
        }
    }

    /**
     * Reports every back press as handled, so a host that asks the current tab should not finish.
     */
    public static class KeepingTab extends TabFragment {
        @Override
        public boolean handleBackPressed() {
            return true;
        }
    }

    /** A first tab that lets the back press go and a second one that keeps it. */
    public static class TwoTabsActivity extends TabFragmentActivity {
        @Override
        protected int getDefaultTabIndex(ArrayList<TabInfo> list) {
            // The order of additions is the pager order, so index 1 is the keeping tab the back
            // test selects.
            list.add(new TabInfo(0, "first", TabFragment.class));
            list.add(new TabInfo(1, "second", KeepingTab.class));
            // Starting on tab 0 means the back test must switch to the second tab before pressing
            // back.
            return 0;
        }

        /**
         * Left empty; the back test reads the pager's current item instead of these callbacks.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onTabClick(int position) {
        }
    }

    /**
     * setup runs create, start, postCreate, resume and visible, so the returned activity and its
     * fragment are resumed.
     */
    private static <A extends CommonFragmentActivity> A host(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void hostedFragmentGetsTheIntentExtrasAsArguments() {
        Bundle args = new Bundle();
        // The bundle passed to createIntent is expected back as the fragment's arguments.
        args.putInt("orderId", 7);
        CommonFragmentActivity activity = host(CommonFragmentActivity.class, CommonFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), args, BackFragment.class));

        BackFragment fragment = (BackFragment) activity.getFragment();
        assertEquals(7, fragment.getArguments().getInt("orderId"));
        assertTrue(fragment.isResumed());
        assertSame(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        // A plain CommonFragmentActivity supplies no title bar, so the fragment's is null.
        assertNull(fragment.getTitleBar());
    }

    @Test
    public void titleBarBackGoesThroughTheFragmentsBackPressHandler() {
        TitleBarFragmentActivity activity = host(TitleBarFragmentActivity.class, TitleBarFragmentActivity.createIntentWithTitle(
                RuntimeEnvironment.getApplication(), "Trips", null, BackFragment.class));
        BackFragment fragment = (BackFragment) activity.getFragment();
        // The title-bar host hands its own bar to the fragment, and the title given to
        // createIntentWithTitle shows in it.
        assertSame(activity.getTitleBar(), fragment.getTitleBar());
        assertEquals("Trips", fragment.getTitleBar().getTitle());

        // With consume true the left bar click must stop at the fragment, so the activity stays
        // open.
        fragment.consume = true;
        activity.findViewById(R.id.left_title_bar).performClick();
        assertEquals(1, fragment.presses);
        assertFalse(activity.isFinishing());

        // With consume false the same click asks the fragment again, making presses 2, and then
        // the activity finishes.
        fragment.consume = false;
        activity.findViewById(R.id.left_title_bar).performClick();
        assertEquals(2, fragment.presses);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void successfulEnvelopesHandTheirDataOnTheMainThreadAndFailedOnesATaskException() throws Exception {
        BaseFragment fragment = (BaseFragment) host(CommonFragmentActivity.class, CommonFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), null, BackFragment.class)).getFragment();
        List<Object> results = new ArrayList<>();
        // The success consumer stores the data only when it runs on the main looper; otherwise it
        // stores "off main", which fails the contains check.
        fragment.subscribeResultWithHandler(Observable.just(envelope(0, null, "abc")),
                data -> results.add(Looper.myLooper() == Looper.getMainLooper() ? data : "off main"), results::add);
        // a void call's envelope has no data and must still reach the success consumer
        fragment.subscribeResultWithHandler(Observable.just(envelope(0, null, null)),
                data -> results.add(data == null ? "null data" : data), results::add);
        // Code 401 must reach the error consumer as a TaskException carrying the code as status
        // and the message as desc.
        fragment.subscribeResultWithHandler(Observable.just(envelope(401, "login first", null)),
                data -> results.add("success"), results::add);
        // Delivery may pass through other threads, so real sleeps alternate with idling the main
        // looper, at most 100 rounds of 20 ms, stopping once three results are in.
        for (int i = 0; i < 100 && results.size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly three, so each subscription called exactly one of its consumers once.
        assertEquals(3, results.size());
        assertTrue(results.contains("abc"));
        assertTrue(results.contains("null data"));
        // The order of results across the three subscriptions is not fixed, so the TaskException
        // is searched for rather than read by index.
        TaskException error = null;
        for (Object result : results) {
            if (result instanceof TaskException) {
                error = (TaskException) result;
            }
        }
        assertEquals(401, error.status);
        assertEquals("login first", error.desc);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listRowsOfSeveralKindsAreMadeByTheirKindNotTheirPosition() throws Exception {
        TwoKindsFragment fragment = (TwoKindsFragment) host(CommonFragmentActivity.class,
                CommonFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), null, TwoKindsFragment.class))
                .getFragment();
        BaseListAdapter<String> adapter = (BaseListAdapter<String>) ((ListView) fragment.getView()).getAdapter();
        // The adapter's items list is reached by reflection and filled directly;
        // notifyDataSetChanged then makes the list ask for rows.
        Field items = BaseListAdapter.class.getDeclaredField("items");
        items.setAccessible(true);
        ((List<String>) items.get(adapter)).addAll(Arrays.asList("a", "b", "c"));
        adapter.notifyDataSetChanged();
        // Idling runs the pending layout, which is when ListView creates row views.
        shadowOf(Looper.getMainLooper()).idle();

        // Rows may be made in any number, but both kinds must be asked for; if positions were
        // passed instead, the set would include 2.
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), new HashSet<>(fragment.madeTypes));
    }

    @Test
    public void backPressGoesToTheTabShownNow() {
        TwoTabsActivity activity = Robolectric.buildActivity(TwoTabsActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.pagerindicator)).getChildAt(1).performClick();
        // Clicking the indicator's second child switches the pager; idling lets the change settle
        // before reading the current item.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        // The press must reach the tab now shown, KeepingTab, whose true return keeps the activity
        // open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    /**
     * Builds a BaseResponse by setting code, message and data directly; the success cases in this
     * test use code 0.
     */
    private static BaseResponse<String> envelope(int code, String message, String data) {
        BaseResponse<String> response = new BaseResponse<>();
        response.code = code;
        response.message = message;
        response.data = data;
        return response;
    }
}
