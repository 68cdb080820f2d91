/*
 * Draws a filled bar under the selected tab of a TitleIndicator and builds each tab's view from a
 * layout. onDraw takes the tab width from the inherited tab count and shifts the bar by the
 * inherited scroll offset, scaled down by the number of tabs, so the bar moves while the pager
 * scrolls. createTabView inflates one tab and applies the inherited text colour, text size, title,
 * optional top icon and tips marker. Both constructors set context before initPaints, which needs
 * it to get the inflater.
 */
package com.selronor.component.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronor.baselib.util.DebugUtils;
import com.selronor.component.R;

/**
 * A title indicator that draws a bar under the selected tab.
 */
public class SimpleTitleIndicator extends TitleIndicator {
    private boolean enabled = DebugUtils.isDebug();

    private LayoutInflater inflater;
    private Paint strokePaint;
    private Paint fillPaint;

    /**
     * One path reused on every draw; rewind clears it each time.
     */
    private Path indicatorPath = new Path();
    private int tabWidth = 0;

    private Context context;

    public SimpleTitleIndicator(final Context context) {
        super(context);
        // Must precede initPaints, which reads context for the inflater; reversed, it throws a
        // NullPointerException.
        this.context = context;
        initPaints(4.0f, 0xFFFFC445);
    }

    public SimpleTitleIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inherited values are read only after super(context, attrs) has returned.
        initPaints(footerLineHeight, indicatorColor);
    }

    private void initPaints(final float strokeWidth, final int color) {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(color);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The parent draws first, so the bar is painted on top.
        super.onDraw(canvas);

        final int count = tabCount;
        int offset = scrollOffset;
        if (count != 0) {
            tabWidth = getWidth() / count;
            // Page margin is added to each page's stride. Example: width 300, 3 tabs, margin 0,
            // selectedTab 1, scrollOffset 450: offset = (450 - 300) / 3 = 50, so the bar spans 150
            // to 250.
            offset = (offset - selectedTab * (getWidth() + (viewPager != null ? viewPager.getPageMargin() : 0))) / count;
        } else {
            // With no tabs the bar spans the full width and scrollOffset is used unscaled.
            tabWidth = getWidth();
        }
        final float left = selectedTab * tabWidth + 0.0f + offset;
        final float right = (selectedTab + 1) * tabWidth - 0.0f + offset;
        // The bar sits directly above the footer line, indicatorHeight tall.
        final float bottom = getHeight() - footerLineHeight;
        final float top = bottom - indicatorHeight;
        final Path path = indicatorPath;
        path.rewind();
        // Every edge is shifted down one pixel.
        path.moveTo(left, top + 1);
        path.lineTo(right, top + 1);
        path.lineTo(right, bottom + 1);
        path.lineTo(left, bottom + 1);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    @Override
    protected View createTabView(final int position, final ViewGroup container,
                                 final String iconTitle, final int resId, final boolean isShowTips) {
        // Passing the container with attachToRoot false gives the view its layout params without
        // attaching it; the cast to LinearLayout.LayoutParams below needs the container to be a
        // LinearLayout.
        final View view = inflater.inflate(R.layout.tab_title_flow_indicator, container, false);
        final TextView textView = (TextView) view.findViewById(R.id.tab_title);
        final View tips = view.findViewById(R.id.tab_title_tips);
        // A null colour or a size of 0 or less keeps what the layout file sets.
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        textView.setText(iconTitle);
        // A resource id of 0 or less means no icon; otherwise it is shown above the title.
        if (resId > 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        }
        if (isShowTips) {
            tips.setVisibility(View.VISIBLE);
        } else {
            // GONE, not INVISIBLE, so the hidden marker takes no room in the tab.
            tips.setVisibility(View.GONE);
        }
        ((LinearLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        // Returned unattached; the caller adds it to the container.
        return view;
    }
}
