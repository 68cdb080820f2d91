/*
 * Checks two custom views created in code rather than from layout: MeteorView runs its animation
 * thread only while attached, and HaloButton accepts a status and grows its click halo inside its
 * padding. Views are added to a FrameLayout set as the content of a resumed activity, so adding
 * one attaches it, and fields read through field() show the internal state.
 */
package com.selronor.component.views;

import static com.selronor.passenger.TestSupport.field;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.FloatEvaluator;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.selronor.component.R;
import com.selronor.component.meteors.MeteorView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComponentViewsTest {

    private static FrameLayout root() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        return root;
    }

    /**
     * Running means the first entry of the threads array exists and is alive; a thread that has
     * ended counts as not running.
     */
    private static boolean running(MeteorView view) {
        Thread[] threads = (Thread[]) field(view, "threads");
        return threads[0] != null && threads[0].isAlive();
    }

    @Test
    public void meteorsMadeInCodeFallOnceLaidOutStopOnDetachAndFallAgainOnReattach() {
        FrameLayout root = root();
        MeteorView meteors = new MeteorView(root.getContext());
        root.addView(meteors);
        // Idling lets layout and any posted start run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(running(meteors));

        // taken off the screen before its first meteor's start ran: the start must not run
        MeteorView early = new MeteorView(root.getContext());
        root.addView(early);
        // Gives the early view a size while attached, then detaches it before the looper runs
        // anything.
        early.layout(0, 0, 100, 100);
        root.removeView(early);
        shadowOf(Looper.getMainLooper()).idle();

        root.removeView(meteors);
        // Detaching stops the thread at once, without idling.
        assertFalse(running(meteors));
        // back on the screen at the same size: no size change, the meteors must fall again
        root.addView(meteors);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(running(meteors));
        root.removeView(meteors);
    }

    @Test
    public void haloButtonMadeInCodeTakesAStatusAndTheEvaluatedClickHaloGrowsWithinTheView() {
        FrameLayout root = root();
        HaloButton plain = new HaloButton(root.getContext());
        root.addView(plain);
        // The disable status turns the view's enabled state off.
        plain.setStatus(HaloButton.STATUS_DISABLE);
        assertFalse(plain.isEnabled());

        // 200x100 px less 20 px padding each side: a 160x60 button whose halo may grow to 20 px
        HaloButton halo = new HaloButton(root.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.clickEffects, "true").addAttribute(R.attr.haloWidth, "8px")
                .addAttribute(R.attr.horizontalPadding, "20px").addAttribute(R.attr.verticalPadding, "20px")
                .build());
        root.addView(halo, new FrameLayout.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // Setting a click listener makes the view clickable, so the touch below starts the effect.
        halo.setOnClickListener(v -> { });
        // Evaluator and duration are set before the touch so the halo animation uses them.
        halo.setEvaluator(new FloatEvaluator());
        halo.setDuration(320);
        // Touch down at the view's centre, 100 by 50, starts the halo animation.
        halo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // 32 ms is one tenth of the 320 ms duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
        float width = (float) field(halo, "currentHaloWidth");
        // After a tenth of the animation the halo must already be wider than its 8 px start and
        // not past 20 px.
        assertTrue("halo width " + width, width > 8 && width <= 20);
    }
}
