/*
 * Tests the paged pull-to-refresh list fragment using scripted server answers instead of network
 * calls. NamesFragment takes the next answer from a static queue for each request and records that
 * request as tag@offset, so tests check both what is shown and what was asked for. Because answers
 * and requests are static, clear runs before each test and is called again when a test starts a
 * second screen. CachedNamesFragment holds its cache read on a latch so a test can destroy the
 * screen while the read is in flight, and waitFor mixes real sleeps with main-looper idling
 * because results arrive through worker threads.
 */
package com.selronor.component.ptr.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selronor.baselib.BaseLibrary;
import com.selronor.baselib.cache.CacheManager;
import com.selronor.baselib.network.BaseResponse;
import com.selronor.baselib.network.json.JsonConverter;
import com.selronor.baselib.thread.TaskExecutor;
import com.selronor.component.R;
import com.selronor.component.base.CommonFragmentActivity;
import com.selronor.component.ptr.adapter.LoadResult;
import com.selronor.component.ptr.adapter.PagedAdapter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListFragmentTest {

    /** A list screen whose server answers come from {@link #answers}, one a request. */
    public static class NamesFragment extends PullToRefreshListFragment<String> {
        /**
         * Holds either LoadResult pages or Throwables; poll returns null once the queue is empty,
         * and loadPage then wraps that null as a page.
         */
        static final LinkedList<Object> answers = new LinkedList<>();
        static final List<String> requests = new ArrayList<>();

        @Override
        protected PagedAdapter createAdapter(Context context) {
            return new PagedAdapter<String>() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = new TextView(parent.getContext());
                    view.setText(getItem(position));
                    return view;
                }
            };
        }

        @Override
        protected void loadData(int limit) {
            // The first load has no page tag and offset 0, which is recorded as "null@0".
            loadPage(null, 0, limit);
        }

        @Override
        protected void loadPage(String tag, int offset, int limit) {
            // String concatenation turns a null tag into "null".
            requests.add(tag + "@" + offset);
            Object answer = answers.poll();
            // A Throwable becomes a failing Observable and anything else a successful envelope;
            // both go through subscribeResultWithHandler to onDataReceived or onLoadFailed.
            Observable<BaseResponse<LoadResult<String>>> call = answer instanceof Throwable
                    ? Observable.error((Throwable) answer) : Observable.just(envelope((LoadResult<String>) answer));
            subscribeResultWithHandler(call, this::onDataReceived, this::onLoadFailed);
        }
    }

    /** A list kept in the cache, whose read waits for {@link #readGo} after finding the entry. */
    public static class CachedNamesFragment extends NamesFragment {
        /**
         * Has to be set before the fragment is built, because getResultType awaits it.
         */
        static CountDownLatch readGo;
        /**
         * Codes of the messages handleMessage received, each recorded after the parent has handled
         * it.
         */
        static final List<Integer> handled = new ArrayList<>();

        @Override
        protected String getCacheKey() {
            return "names";
        }

        @Override
        protected Type getResultType() {
            try {
                // Blocks the calling thread until the test counts down, holding the cached read
                // open while the screen is torn down.
                readGo.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The anonymous TypeToken subclass keeps the generic LoadResult<String> type for the
            // JSON conversion.
            return new TypeToken<LoadResult<String>>() { }.getType();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Recorded after super, so a message is listed even when the parent does nothing with
            // it.
            handled.add(msg.what);
        }
    }

    /**
     * hasMore false marks the last page; items are copied into a mutable ArrayList.
     */
    private static LoadResult<String> page(String pageTag, boolean hasMore, String... items) {
        LoadResult<String> result = new LoadResult<>();
        result.items = new ArrayList<>(Arrays.asList(items));
        result.pageTag = pageTag;
        result.hasMore = hasMore;
        return result;
    }

    /**
     * Only data is set, and code keeps its field default.
     */
    private static <T> BaseResponse<T> envelope(T data) {
        BaseResponse<T> response = new BaseResponse<>();
        response.data = data;
        return response;
    }

    /** Runs the main looper until the condition holds, giving worker threads real time too. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of a 10 ms sleep plus 50 ms of looper time, about 2 s real and 10 s
        // looper time, before the final assertTrue fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Whether the view shows the text in a visible TextView. */
    private static boolean shows(View view, String text) {
        // A view counts only if it and every ancestor on the path are VISIBLE, so a hidden parent
        // hides all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            // contentEquals compares any CharSequence text, styled text included.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a screen hosting NamesFragment; its first load runs during setup and takes the head
     * of answers.
     */
    private NamesFragment start() {
        CommonFragmentActivity activity = Robolectric.buildActivity(CommonFragmentActivity.class,
                CommonFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), null, NamesFragment.class))
                .setup().get();
        return (NamesFragment) activity.getFragment();
    }

    @Before
    public void clear() {
        NamesFragment.answers.clear();
        NamesFragment.requests.clear();
    }

    @Test
    public void firstPageLoadsOnStartAndNextPageAtTheEndOfTheList() throws Exception {
        // The first page has three items, tag p2 and more to come; the second has one item and
        // ends the list.
        NamesFragment.answers.add(page("p2", true, "a", "b", "c"));
        NamesFragment.answers.add(page(null, false, "d"));
        NamesFragment fragment = start();

        waitFor(() -> fragment.getBaseAdapter().getCount() == 4);
        // The second request carries the tag returned by the first page.
        assertEquals(Arrays.asList("null@0", "p2@2"), NamesFragment.requests);
        assertEquals("d", fragment.getBaseAdapter().getItem(3));
        // With four items shown, the empty view is hidden.
        assertEquals(View.GONE, fragment.emptyView.getVisibility());
        // the last page said no more follow: reaching the end again asks for nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Still two requests, because hasMore false stops any third request.
        assertEquals(2, NamesFragment.requests.size());
    }

    @Test
    public void emptyAnswerShowsEmptyViewAndFailureShowsErrorViewWhoseClickReloads() throws Exception {
        NamesFragment.answers.add(page(null, false));
        NamesFragment empty = start();
        // An empty final page shows the empty text, not the error view.
        waitFor(() -> shows(empty.emptyView, empty.getString(R.string.cube_views_load_more_loaded_empty)));
        assertEquals(View.GONE, empty.emptyView.getErrorView().getVisibility());

        // Resets the shared queues so the second screen does not see what the first one left.
        clear();
        NamesFragment.answers.add(new IOException("no network"));
        NamesFragment.answers.add(page(null, false, "a"));
        NamesFragment failed = start();
        // The IOException answer makes the error view inside the empty view visible.
        waitFor(() -> failed.emptyView.getErrorView().getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, failed.emptyView.getVisibility());

        // Clicking the error view reloads, which takes the second answer; the successful page
        // hides the empty view, and requests counts both loads.
        failed.emptyView.getErrorView().performClick();
        waitFor(() -> failed.getBaseAdapter().getCount() == 1);
        assertEquals(View.GONE, failed.emptyView.getVisibility());
        assertEquals(2, NamesFragment.requests.size());
    }

    @Test
    public void cachedPageReadAfterTheListViewIsGoneIsDropped() throws Exception {
        // Initialised before the cache is written.
        BaseLibrary.init(RuntimeEnvironment.getApplication(), false);
        // Seeds the cache under the key getCacheKey returns, with the JSON of a one-item final
        // page.
        CacheManager.getInstance().put("names", JsonConverter.getInstance().toJson(page(null, false, "a")));
        CachedNamesFragment.readGo = new CountDownLatch(1);
        CachedNamesFragment.handled.clear();
        ActivityController<CommonFragmentActivity> screen = Robolectric.buildActivity(CommonFragmentActivity.class,
                CommonFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), null, CachedNamesFragment.class))
                .setup();
        // Tears the screen down while the cache read is still blocked on readGo.
        screen.pause().stop().destroy();

        // Releases the read only after destroy, so its result arrives with the list view gone.
        CachedNamesFragment.readGo.countDown();
        // Waits for the task-done message; the assertion after it requires that message code 1000
        // also reached handleMessage after destroy.
        waitFor(() -> CachedNamesFragment.handled.contains(TaskExecutor.MSG_TASK_DONE));
        assertTrue(CachedNamesFragment.handled.contains(1000));
    }
}
