/*
 * Moves a header and one content view down together as the user drags, through the states INIT,
 * PREPARE, LOADING, COMPLETE and back to INIT. Touch handling decides when a vertical drag starts
 * and damps the finger's travel by RESISTANCE. On release it either starts a refresh or animates
 * back. Every move goes through moveTo, which shifts both views, records the offset in the
 * indicator, changes state and tells each UI handler; onLayout reapplies that offset after layout.
 */
package com.selronor.component.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.selronor.component.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A container whose content can be pulled down to show a header above it. Let go beyond the
 * header's height, it asks its {@link PtrHandler} to refresh and keeps the header shown until
 * {@link #refreshComplete(int)}. Children: the header set by {@link #setHeaderView} and one content
 * view.
 */
public class PtrFrameLayout extends FrameLayout {
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;
    /**
     * A finger move is divided by this: 17 px of finger travel moves the header 10 px.
     */
    private static final float RESISTANCE = 1.7f;
    /**
     * Duration in ms of the animations after release and of opening the header in autoRefresh.
     */
    private static final int DURATION_TO_CLOSE = 200;

    private byte status = PTR_STATUS_INIT;
    private View headerView;
    private View content;
    private PtrHandler ptrHandler;
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private final PtrIndicator indicator = new PtrIndicator();
    private boolean keepHeaderWhenRefresh = true;
    private int durationToCloseHeader = 1000;
    private final int touchSlop;
    private int pagingTouchSlop;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    private ValueAnimator animator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // By default a sideways move must pass twice the system touch slop before it is left to
        // the content.
        pagingTouchSlop = touchSlop * 2;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupChildren();
    }

    /**
     * Takes the child that is not the header as the content.
     */
    public void setupChildren() {
        // Takes the first child that is not the header; until this runs content is null and moves
        // shift only the header.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                content = child;
                break;
            }
        }
        if (headerView != null) {
            headerView.bringToFront();
        }
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        uiHandlers.add(handler);
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        keepHeaderWhenRefresh = keepOrNot;
    }

    public void setDurationToCloseHeader(int duration) {
        durationToCloseHeader = duration;
    }

    /**
     * How far a move must go sideways, more than down, to be left to the content (e.g. a pager).
     */
    public void setPagingTouchSlop(int pagingTouchSlop) {
        this.pagingTouchSlop = pagingTouchSlop;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout puts children back at their laid-out places and drops earlier offsets, so the
        // current offset is applied again. The header's bottom goes to the top padding plus the
        // offset, e.g. a 120 px header at offset 0 moves up 120 px and is hidden.
        int offset = indicator.getCurrentPosY();
        if (headerView != null) {
            indicator.setHeaderHeight(headerView.getMeasuredHeight());
            headerView.offsetTopAndBottom(offset - headerView.getBottom() + getPaddingTop());
        }
        if (content != null) {
            content.offsetTopAndBottom(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Once this is true, the children get a cancel and the rest of the gesture goes to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                // Claiming the down brings the rest of a gesture that no child took to this
                // method.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(ev);
                } else {
                    float y = ev.getY();
                    // The offset grows by the damped move since the last event and never goes
                    // below 0: at 50 px, a 34 px move down gives 70 and a 100 px move up gives 0.
                    moveTo(Math.max(0, indicator.getCurrentPosY() + (int) ((y - lastY) / RESISTANCE)), true);
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Release is handled only for a drag; a plain tap does nothing.
                    onRelease();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDragIfPulled(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A mostly sideways move past pagingTouchSlop is left to the content, e.g. a horizontal
        // pager.
        if (Math.abs(dx) > pagingTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            return;
        }
        // A new pull needs a downward move from the down point past the slop, no refresh running,
        // and the handler's consent.
        boolean pullDown = dy > touchSlop && status != PTR_STATUS_LOADING && ptrHandler != null
                && ptrHandler.checkCanDoRefresh(this, content, headerView);
        // With the header already showing, a vertical move either way takes it over, even during
        // loading, so it can be pushed back.
        boolean pushBack = indicator.getCurrentPosY() > 0 && Math.abs(dy) > touchSlop;
        if (pullDown || pushBack) {
            dragging = true;
            // Restarting from the current y keeps the slop distance out of the offset.
            lastY = ev.getY();
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    private void onRelease() {
        // A refresh starts only from a pull past the indicator's refresh offset; the header then
        // opens to its height or closes, per keepHeaderWhenRefresh.
        if (status == PTR_STATUS_PREPARE && indicator.isOverOffsetToRefresh()) {
            status = PTR_STATUS_LOADING;
            for (PtrUIHandler handler : uiHandlers) {
                handler.onUIRefreshBegin(this);
            }
            animateTo(keepHeaderWhenRefresh ? indicator.getHeaderHeight() : 0, DURATION_TO_CLOSE);
            ptrHandler.onRefreshBegin(this);
        } else {
            // Otherwise the header springs back: to its height while loading with
            // keepHeaderWhenRefresh, else to 0, where moveTo resets the state.
            animateTo(status == PTR_STATUS_LOADING && keepHeaderWhenRefresh ? indicator.getHeaderHeight() : 0,
                    DURATION_TO_CLOSE);
        }
    }

    /**
     * Shows the header and starts a refresh through {@link PtrHandler#onRefreshTriggered()}.
     */
    public void autoRefresh() {
        // Only an idle frame starts; PREPARE and LOADING are passed at once so UI handlers see the
        // same sequence as after a pull.
        if (status != PTR_STATUS_INIT) {
            return;
        }
        status = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : uiHandlers) {
            handler.onUIRefreshPrepare(this);
        }
        status = PTR_STATUS_LOADING;
        for (PtrUIHandler handler : uiHandlers) {
            handler.onUIRefreshBegin(this);
        }
        animateTo(keepHeaderWhenRefresh ? indicator.getHeaderHeight() : 0, DURATION_TO_CLOSE);
        if (ptrHandler != null) {
            // Calls onRefreshTriggered, not onRefreshBegin, so the handler can tell an automatic
            // refresh from a pull.
            ptrHandler.onRefreshTriggered();
        }
    }

    /**
     * Ends a refresh and closes the header.
     *
     * @param result 1 when the refresh succeeded, 2 when it failed
     */
    public void refreshComplete(int result) {
        // Ignored unless a refresh is running, so a second call does nothing.
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : uiHandlers) {
            handler.onUIRefreshComplete(this, result);
        }
        // When the close reaches 0, moveTo sets INIT; if the header is already at 0, the reset
        // happens at once.
        animateTo(0, durationToCloseHeader);
    }

    private void animateTo(int to, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        int from = indicator.getCurrentPosY();
        // Even with nothing to animate, one moveTo runs so its state changes, such as the reset at
        // 0, still happen.
        if (from == to) {
            moveTo(to, false);
            return;
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> moveTo((Integer) a.getAnimatedValue(), false));
        animator.start();
    }

    private void moveTo(int pos, boolean underTouch) {
        // The views are shifted by the difference from the last position, while onLayout applies
        // the whole offset; both leave the header's bottom at the top plus pos.
        int delta = pos - indicator.getCurrentPosY();
        indicator.setCurrentPos(pos);
        if (delta != 0) {
            if (headerView != null) {
                headerView.offsetTopAndBottom(delta);
            }
            if (content != null) {
                content.offsetTopAndBottom(delta);
            }
            invalidate();
        }
        // The first move away from the top of an idle frame marks the start of a pull.
        if (status == PTR_STATUS_INIT && pos > 0) {
            status = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : uiHandlers) {
                handler.onUIRefreshPrepare(this);
            }
        }
        // Handlers get each position with the status before any reset below.
        for (PtrUIHandler handler : uiHandlers) {
            handler.onUIPositionChange(this, underTouch, status, indicator);
        }
        // The reset needs pos 0 reached by animation; a finger dragged back to 0 keeps PREPARE
        // until release, and LOADING survives 0 when the header is not kept.
        if (pos == 0 && !underTouch && (status == PTR_STATUS_PREPARE || status == PTR_STATUS_COMPLETE)) {
            status = PTR_STATUS_INIT;
            for (PtrUIHandler handler : uiHandlers) {
                handler.onUIReset(this);
            }
        }
    }
}
