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

import com.selronor.baselib.network.BaseResponse;
import com.selronor.component.R;
import com.selronor.component.bean.TaskException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentHostTest {

    public static class BackFragment extends BaseFragment implements BackPressHandler {
        int presses;
        boolean consume;

        @Override
        public boolean handleBackPressed() {
            presses++;
            return consume;
        }
    }

    private static <A extends CommonFragmentActivity> A host(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void hostedFragmentGetsTheIntentExtrasAsArguments() {
        Bundle args = new Bundle();
        args.putInt("orderId", 7);
        CommonFragmentActivity activity = host(CommonFragmentActivity.class, CommonFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), args, BackFragment.class));

        BackFragment fragment = (BackFragment) activity.getFragment();
        assertEquals(7, fragment.getArguments().getInt("orderId"));
        assertTrue(fragment.isResumed());
        assertSame(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertNull(fragment.getTitleBar());
    }

    @Test
    public void titleBarBackGoesThroughTheFragmentsBackPressHandler() {
        TitleBarFragmentActivity activity = host(TitleBarFragmentActivity.class, TitleBarFragmentActivity.createIntent2(
                RuntimeEnvironment.getApplication(), "Trips", null, BackFragment.class));
        BackFragment fragment = (BackFragment) activity.getFragment();
        assertSame(activity.getTitleBar(), fragment.getTitleBar());
        assertEquals("Trips", fragment.getTitleBar().getTitle());

        fragment.consume = true;
        activity.findViewById(R.id.left_title_bar).performClick();
        assertEquals(1, fragment.presses);
        assertFalse(activity.isFinishing());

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
        fragment.subscribeResultWithHandler(Observable.just(envelope(0, null, "abc")),
                data -> results.add(Looper.myLooper() == Looper.getMainLooper() ? data : "off main"), results::add);
        // a void call's envelope has no data and must still reach the success consumer
        fragment.subscribeResultWithHandler(Observable.just(envelope(0, null, null)),
                data -> results.add(data == null ? "null data" : data), results::add);
        fragment.subscribeResultWithHandler(Observable.just(envelope(401, "login first", null)),
                data -> results.add("success"), results::add);
        for (int i = 0; i < 100 && results.size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(3, results.size());
        assertTrue(results.contains("abc"));
        assertTrue(results.contains("null data"));
        TaskException error = null;
        for (Object result : results) {
            if (result instanceof TaskException) {
                error = (TaskException) result;
            }
        }
        assertEquals(401, error.status);
        assertEquals("login first", error.desc);
    }

    private static BaseResponse<String> envelope(int code, String message, String data) {
        BaseResponse<String> response = new BaseResponse<>();
        response.code = code;
        response.message = message;
        response.data = data;
        return response;
    }
}
