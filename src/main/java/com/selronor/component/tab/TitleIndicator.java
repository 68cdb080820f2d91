package com.selronor.component.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selronor.component.R;
import com.selronor.component.util.DensityUtils;

import java.util.List;

/**
 * A row of tab titles that follows a {@link ViewPager}: a click on a tab turns the pager to it,
 * and the pager's scrolling moves the indicator that subclasses draw from {@link #selectedTab}
 * and {@link #scrollOffset}.
 */
public abstract class TitleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public interface OnClickTabListener {
        void onTabClick(int position);
    }

    protected ViewPager viewPager;
    protected int tabCount;
    protected int selectedTab;
    /** The pager's scroll position in pixels: (width + page margin) * page + offset. */
    protected int scrollOffset;
    protected float footerLineHeight;
    protected float indicatorHeight;
    protected int indicatorColor;
    /** Title colours; the selected tab's view is in the selected state. */
    protected ColorStateList textColor;
    /** Title size in pixels; 0 keeps the tab layout's size. */
    protected float textSize;
    private boolean smoothScroll = true;
    private OnClickTabListener onClickTabListener;

    public TitleIndicator(Context context) {
        this(context, null);
    }

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = DensityUtils.dp2px(context, 2);
        indicatorColor = getResources().getColor(R.color.common_color);
        textColor = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{indicatorColor, getResources().getColor(R.color.common_dark)});
    }

    /**
     * Makes one tab view per tab, selects startPos and starts following the pager.
     */
    public void init(int startPos, List<TabInfo> tabs, ViewPager viewPager) {
        removeAllViews();
        this.viewPager = viewPager;
        tabCount = tabs.size();
        for (int i = 0; i < tabCount; i++) {
            View tab = createTabView(i, this, tabs.get(i).getName(), 0, false);
            tab.setOnClickListener(this);
            addView(tab);
        }
        viewPager.addOnPageChangeListener(this);
        onPageSelected(startPos);
        scrollOffset = startPos * (getWidth() + viewPager.getPageMargin());
    }

    protected abstract View createTabView(int position, ViewGroup container, String iconTitle, int resId,
                                          boolean isShowTips);

    public void setOnClickTabListener(OnClickTabListener listener) {
        this.onClickTabListener = listener;
    }

    /**
     * Whether a tab click animates the pager to its page.
     */
    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    @Override
    public void onClick(View v) {
        int index = indexOfChild(v);
        viewPager.setCurrentItem(index, smoothScroll);
        if (onClickTabListener != null) {
            onClickTabListener.onTabClick(index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollOffset = (viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selectedTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewPager != null) {
            scrollOffset = selectedTab * (w + viewPager.getPageMargin());
        }
    }
}
