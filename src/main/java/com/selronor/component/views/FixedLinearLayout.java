/*
 * Forces a fixed aspect ratio on a linear layout. The constructor reads a ratio (demoWidth to
 * demoHeight) and a "standard" side from the FixedLayout attributes. onMeasure takes that side's
 * size from the parent's spec and derives the other side from the ratio. Both sides are then
 * passed to LinearLayout as exact specs, so the children are laid out inside the fixed box.
 */
package com.selronor.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selronor.component.R;

public class FixedLinearLayout extends LinearLayout {
    /**
     * -1 means the attribute was not set. The ratio is applied only when both demoHeight and
     * demoWidth differ from -1.
     */
    private int demoHeight = -1;
    private int demoWidth = -1;
    /**
     * Chooses which side is taken from the parent (STANDARD_WIDTH or STANDARD_HEIGHT). Any other
     * value leaves the specs unchanged.
     */
    private int standard = STANDARD_WIDTH;
    private static final int STANDARD_WIDTH = 0;
    private static final int STANDARD_HEIGHT = 1;

    public FixedLinearLayout(Context context) {
        this(context, null);
    }

    public FixedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FixedLayout, defStyle,
                0);

        if (a != null) {
            demoHeight = a.getInteger(R.styleable.FixedLayout_demoHeight, -1);
            demoWidth = a.getInteger(R.styleable.FixedLayout_demoWidth, -1);
            standard = a.getInteger(R.styleable.FixedLayout_standard, STANDARD_WIDTH);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, getDefaultSize yields the spec size for AT_MOST and EXACTLY, and 0
        // for UNSPECIFIED. An unconstrained side therefore becomes 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        if ((demoWidth != -1) && (demoHeight != -1)) {
            if (standard == STANDARD_WIDTH) {
                int width = getMeasuredWidth();
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                // Integer division truncates. A width of 1080 with demo 16:9 gives a height of
                // 1080*9/16 = 607.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * demoHeight / demoWidth,
                        MeasureSpec.EXACTLY);
            } else if (standard == STANDARD_HEIGHT) {
                int height = getMeasuredHeight();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(height * demoWidth / demoHeight,
                        MeasureSpec.EXACTLY);
            }
        }
        // Gets either the rewritten exact specs or, when no ratio is set, the parent's original
        // ones.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
