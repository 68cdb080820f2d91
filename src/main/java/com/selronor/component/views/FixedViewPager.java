/*
 * A ViewPager with the same fixed aspect-ratio measuring as the linear layout variant, driven by
 * the same FixedLayout attributes. It also reports touches to overridable hooks. Each touch event
 * is classified in dispatchTouchEvent and sent to onTouchDown or onTouchUp before normal dispatch.
 * A subclass can therefore react to a press or release even when a page child consumes the event.
 */
package com.selronor.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selronor.component.R;

public class FixedViewPager extends ViewPager {
    /**
     * -1 marks an unset ratio side. Measuring is left alone unless both sides are set.
     */
    private int demoHeight = -1;
    private int demoWidth = -1;
    private int standard = STANDARD_WIDTH;
    private static final int STANDARD_WIDTH = 0;
    private static final int STANDARD_HEIGHT = 1;

    public FixedViewPager(Context context) {
        this(context, null);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Unlike the linear layout, this reads no default style and obtains the attributes from
        // the context rather than its theme.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedLayout);

        if (a != null) {
            demoHeight = a.getInteger(R.styleable.FixedLayout_demoHeight, -1);
            demoWidth = a.getInteger(R.styleable.FixedLayout_demoWidth, -1);
            standard = a.getInteger(R.styleable.FixedLayout_standard, STANDARD_WIDTH);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Provides the parent-given size of the chosen side. The measured width or height read
        // below comes from this call.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        if ((demoWidth != -1) && (demoHeight != -1)) {
            if (standard == STANDARD_WIDTH) {
                int width = getMeasuredWidth();
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                // For example, a height of 400 with demo 4:3 and standard set to height gives a
                // width of 400*4/3 = 533 after truncation.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * demoHeight / demoWidth,
                        MeasureSpec.EXACTLY);
            } else if (standard == STANDARD_HEIGHT) {
                int height = getMeasuredHeight();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(height * demoWidth / demoHeight,
                        MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // MOVE also calls onTouchDown, so that hook runs on every move frame and not only once per
        // press. CANCEL is treated like UP, so every gesture ends with onTouchUp.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown();
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchDown();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
        }
        // The hooks run before super, and the pager's own dispatch result is returned unchanged.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Empty hooks for subclasses. They run on the UI thread inside touch dispatch.
     */
    protected void onTouchDown() {

    }

    protected void onTouchUp() {

    }
}
