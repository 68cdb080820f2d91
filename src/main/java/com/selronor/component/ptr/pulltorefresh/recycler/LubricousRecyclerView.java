/*
 * RecyclerView that leaves mostly horizontal drags to its children by not intercepting them. It
 * stores the DOWN position and, on each MOVE, compares the squared horizontal distance with the
 * squared vertical one. All other cases go to the normal RecyclerView interception.
 */
package com.selronor.component.ptr.pulltorefresh.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不拦截以横向为主的滑动事件
 */

public class LubricousRecyclerView extends RecyclerView {
    private float downX;
    private float downY;

    public LubricousRecyclerView(Context context) {
        super(context);
    }

    public LubricousRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LubricousRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stored on each DOWN, and the event still reaches super so the RecyclerView
                // starts its own drag tracking.
                downX = e.getX();
                downY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = e.getX();
                float moveY = e.getY();
                float disX = moveX - downX;
                float disY = moveY - downY;

                // Squaring removes the sign; for example, dx 30 and dy 10 give 900 > 100, so there
                // is no intercept. A tie or a larger vertical move falls through to super.
                if (disX * disX > disY * disY) { // move more horizontal than vertical
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }
}
