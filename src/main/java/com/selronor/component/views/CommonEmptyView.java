/*
 * Stands in for a list's content with two full-size layers stacked in one FrameLayout: a centred
 * column holding an icon, a progress spinner and a text, and a WebErrorView over the same area.
 * Every public state method makes this view visible and shows exactly one of the two layers.
 * Inside the column, show() decides which of icon, spinner and text appear. The constructor leaves
 * the default empty text showing with no icon and no spinner. Callers reach the error layer
 * through getErrorView to attach their reload listener.
 */
package com.selronor.component.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selronor.component.R;

/**
 * Stands in for a list's content: loading, empty with a text, or an error view that reloads on a
 * click. The int given to {@link #showLoading(int)} and {@link #showEmpty(int)} is an icon
 * drawable, shown when positive.
 */
public class CommonEmptyView extends FrameLayout {

    private final ImageView iconView;
    private final ProgressBar progressBar;
    private final TextView textView;
    /**
     * Holds icon, spinner and text; showError hides it as a whole rather than touching its
     * children.
     */
    private final LinearLayout stateLayout;
    /**
     * Its click listener is never set here; callers wire it through getErrorView.
     */
    private final WebErrorView errorView;

    public CommonEmptyView(Context context) {
        this(context, null);
    }

    public CommonEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateLayout = new LinearLayout(context);
        stateLayout.setOrientation(LinearLayout.VERTICAL);
        stateLayout.setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        stateLayout.addView(iconView);
        progressBar = new ProgressBar(context);
        stateLayout.addView(progressBar);
        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.attendance_time));
        stateLayout.addView(textView);
        addView(stateLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        errorView = new WebErrorView(context);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The default text is set first and reset() second, so the view starts in the empty state
        // with that text visible.
        setEmptyText(null);
        reset();
    }

    public WebErrorView getErrorView() {
        return errorView;
    }

    /**
     * Null sets the default text.
     */
    public void setEmptyText(String text) {
        textView.setText(text != null ? text : getResources().getString(R.string.cube_views_load_more_loaded_empty));
    }

    public void showLoading(int iconRes) {
        show(iconRes, true);
    }

    public void showEmpty(int iconRes) {
        show(iconRes, false);
    }

    public void showError() {
        setVisibility(VISIBLE);
        stateLayout.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    /**
     * Back to the first state: the empty text alone.
     */
    public void reset() {
        // Passing 0 hides the icon and spinner and shows the text; the text itself is left as last
        // set.
        show(0, false);
    }

    /**
     * Example: show(someIcon, true) shows icon and spinner and hides the text, while show(0,
     * false) hides icon and spinner and shows the text. Spinner and text are always opposite.
     */
    private void show(int iconRes, boolean loading) {
        setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
        stateLayout.setVisibility(VISIBLE);
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
        }
        iconView.setVisibility(iconRes > 0 ? VISIBLE : GONE);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        textView.setVisibility(loading ? GONE : VISIBLE);
    }
}
