package com.selronor.component.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AppViewPager extends ViewPager {

    private boolean touchLocked = false;

    public AppViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lock the view pager in current page. If lock is true, user cant swipe
     * through viewpager pages. Unlock will let user to swipe  viewpager pages.
     *
     * @param mode If true the pager will be locked. If false the pager will be unlocked.
     */
    public void setViewTouchMode(final boolean mode) {
        // beginFakeDrag() and endFakeDrag() run only when mode differs from what isFakeDragging()
        // reports, but touchLocked always takes the new mode.
        if (mode && !isFakeDragging()) {
            // Disable view pager scroll
            beginFakeDrag();
        } else if (!mode && isFakeDragging()) {
            // Enable view pager scroll
            endFakeDrag();
        }
        touchLocked = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // While locked the pager never intercepts, so touches go on to the child views.
        if (touchLocked) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Any exception from the parent's touch handling is swallowed and the event is reported as
        // not handled.
        try {
            return super.onTouchEvent(ev);
        } catch (final Exception e) {
            return false;
        }

    }

    @Override
    public boolean arrowScroll(final int direction) {
        // Returns false when locked or for any direction other than FOCUS_LEFT and FOCUS_RIGHT;
        // only those two reach the parent.
        if (touchLocked) {
            return false;
        } else if (direction != FOCUS_LEFT && direction != FOCUS_RIGHT) {
            return false;
        }
        return super.arrowScroll(direction);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
                            final int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
