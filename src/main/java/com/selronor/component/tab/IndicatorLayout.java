/*
 * Horizontal row of tabs that draws a bar along its bottom edge under the selected child and
 * slides it when another child is clicked. Every child added later is given this layout as its
 * click listener, and the listener is removed when the child is removed. A click maps to the
 * child's index, and setCurrentTab notifies the TabSwitchListener and animates indicatorX from the
 * old tab's slot to the new one. Each animation frame stores the new x and invalidates, so onDraw
 * repaints a rectangle one child-slot wide.
 */
package com.selronor.component.tab;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selronor.component.R;
import com.selronor.component.util.DensityUtils;

/**
 * Row of tabs that draws an animated indicator under the selected child.
 */
public class IndicatorLayout extends LinearLayout implements View.OnClickListener, ViewGroup.OnHierarchyChangeListener {

    /**
     * Left edge of the bar in pixels, changed only by animation frames; it starts at 0, matching
     * currentTab 0.
     */
    private float indicatorX = 0;
    /**
     * Bar thickness in pixels, also used as the paint's stroke width.
     */
    private final float indicatorHeight;
    private Paint strokePaint;
    private TabSwitchListener callBack;
    private int currentTab;

    public interface TabSwitchListener {
        void onTabSwitched(int previousTab, int currentTab);

        void onTabReselected(int tab);
    }

    public IndicatorLayout(final Context context) {
        this(context, null);
    }

    public IndicatorLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw by default, so without this the bar would never be painted.
        setWillNotDraw(false);
        final Resources res = context.getResources();
        final int defaultColor = res.getColor(R.color.light_green);
        final float defaultHeight = DensityUtils.dp2px(context, 2);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorLayout, defStyleAttr, 0);
        final int color = a.getColor(R.styleable.IndicatorLayout_indicatorColor, defaultColor);
        // The attribute is read as a plain float and used directly as pixels.
        indicatorHeight = a.getFloat(R.styleable.IndicatorLayout_indicatorHeight, defaultHeight);
        a.recycle();
        initPaint(indicatorHeight, color);
        // Must come after the fields are set, since children added from here on get their click
        // listener through onChildViewAdded.
        setOnHierarchyChangeListener(this);
    }

    private void initPaint(final float strokeWidth, final int color) {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int count = getChildCount();
        // With no children there is no slot to draw, and returning here also avoids dividing by
        // zero below.
        if (count == 0) {
            return;
        }
        final float top = getHeight() - indicatorHeight;
        // Slot width uses integer division: width 300 with 3 children gives 100, so at indicatorX
        // 100 the bar spans 100 to 200.
        final float right = indicatorX + getWidth() / count;
        final float bottom = getHeight();
        canvas.drawRect(indicatorX, top, right, bottom, strokePaint);
    }

    private void setCurrentTab(final int index) {
        // Checked before the range check, so clicking the already selected tab only reports a
        // reselect.
        if (index == currentTab) {
            if (callBack != null) {
                callBack.onTabReselected(index);
            }
            return;
        }
        final int count = getChildCount();
        if (index < 0 || index >= count) {
            return;
        }
        if (callBack != null) {
            callBack.onTabSwitched(currentTab, index);
        }

        // Computed from tab indices, not indicatorX, so a click during a slide starts from the
        // previous target's slot; e.g. width 300, 3 tabs, moving from 0 to 2 animates 0 to 200.
        final float start = currentTab * getWidth() / count;
        final float offset = index * getWidth() / count;
        // Updated before the animation starts, so a click arriving mid-slide compares against the
        // new tab.
        currentTab = index;

        final ValueAnimator animator = ValueAnimator.ofFloat(start, offset).setDuration(200L);
        // Each frame hands the animated x to updateOffset, which triggers a redraw.
        animator.addUpdateListener(a -> updateOffset(this, (float) a.getAnimatedValue()));
        animator.start();
    }

    private void updateOffset(final View view, final float value) {
        indicatorX = value;
        invalidate();
    }

    @Override
    public void onChildViewAdded(final View parent, final View child) {
        child.setOnClickListener(this);
    }

    @Override
    public void onChildViewRemoved(final View parent, final View child) {
        child.setOnClickListener(null);
    }

    @Override
    public void onClick(final View v) {
        // A view that is not a child gives -1, which setCurrentTab's range check drops.
        final int index = indexOfChild(v);
        setCurrentTab(index);
    }

    /**
     * May be null; setCurrentTab checks before every callback.
     */
    public void setCallBack(final TabSwitchListener listener) {
        callBack = listener;
    }
}
