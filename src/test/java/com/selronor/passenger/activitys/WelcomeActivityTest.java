/*
 * Robolectric tests of WelcomeActivity's countdown: back keys leave it open, it opens MainActivity
 * after about three seconds of real time, and the skip button opens MainActivity at once without
 * the countdown starting it a second time after the screen is destroyed.
 */
package com.selronor.passenger.activitys;

import android.content.Intent;
import android.view.KeyEvent;

import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void countdownOpensHomeAndIgnoresBack() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        // A full key press, down then up, so both halves of the back key are delivered and
        // ignored.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        long start = System.currentTimeMillis();
        // waitFor idles the main looper in step with the wall clock, so the countdown's delayed
        // posts run as real time passes.
        TestSupport.waitFor(activity::isFinishing);
        // Rounds the elapsed time to whole seconds: 3100 ms gives (3100 + 500) / 1000 = 3, 2400 ms
        // gives 2.
        assertEquals(3, (System.currentTimeMillis() - start + 500) / 1000);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipOpensHomeAtOnceAndOnlyOnce() throws InterruptedException {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        activity.findViewById(R.id.tv_jump).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Destroying the screen right after the skip is what must stop the countdown from opening
        // home again.
        controller.destroy();

        // Waits in real time past the countdown's length, then runs the looper once so a pending
        // start would be recorded; none may appear.
        Thread.sleep(3500);
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
