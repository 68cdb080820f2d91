/*
 * A title bar built in code from three children of one FrameLayout: a left container holding the
 * back image, a title, and an empty right container. The title is centred over the whole bar, not
 * between the side views. A tap on the back image calls the BackPressHandler set with
 * setBackHandler and does nothing while none is set. The left and right setters swap the contents
 * or listeners of these parts; each side holds one custom view at a time.
 */
package com.selronor.component.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selronor.component.R;
import com.selronor.component.base.BackPressHandler;
import com.selronor.component.util.DensityUtils;

/**
 * Title bar: a back image on the left that goes to the back handler, a centred title, and
 * optional custom views on either side.
 */
public class AppTitleBar extends FrameLayout {

    private final FrameLayout leftContainer;
    private final FrameLayout rightContainer;
    private final ImageView leftImage;
    private final TextView titleView;
    private BackPressHandler backHandler;

    public AppTitleBar(Context context) {
        this(context, null);
    }

    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background from XML attributes is kept; the default colour is applied only when none
        // was given.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.common_titlebar_bg));
        }
        // This is only a minimum, so taller side views or a larger title can make the bar taller
        // than 48 dp.
        setMinimumHeight(DensityUtils.dp2px(context, 48));
        int padding = DensityUtils.dp2px(context, 12);

        leftImage = new ImageView(context);
        // The id lets other code find the back image with findViewById.
        leftImage.setId(R.id.left_title_bar);
        leftImage.setImageResource(R.drawable.titlebar_back_normal);
        leftImage.setPadding(padding, 0, padding, 0);
        // The lambda calls onBackClick at tap time, so a handler set later is still used.
        leftImage.setOnClickListener(v -> onBackClick());
        leftContainer = new FrameLayout(context);
        leftContainer.addView(leftImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(leftContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(getResources().getColor(R.color.common_dark));
        titleView.setSingleLine(true);
        // Gravity.CENTER centres the title on the full bar, so wide side views don't move it.
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        rightContainer = new FrameLayout(context);
        addView(rightContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    private void onBackClick() {
        // Without a handler, the tap is ignored rather than finishing anything.
        if (backHandler != null) {
            backHandler.handleBackPressed();
        }
    }

    public void setBackHandler(BackPressHandler backHandler) {
        this.backHandler = backHandler;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        // The text is always returned as a String, even when a styled CharSequence was set.
        return titleView.getText().toString();
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Replaces the back image; the listener takes over its clicks.
     */
    public void setLeftImage(int resId, OnClickListener listener) {
        // The new listener replaces the one that calls the back handler, so the image no longer
        // reaches it.
        leftImage.setImageResource(resId);
        leftImage.setOnClickListener(listener);
    }

    /**
     * Puts the view in place of the left side; the listener gets the view's clicks.
     */
    public void setLeftView(View view, OnClickListener listener) {
        // The back image is removed from the bar along with anything else in the left container.
        setSideView(leftContainer, view, listener);
    }

    /**
     * Puts the view in place of the right side; the listener gets the view's clicks.
     */
    public void setRightView(View view, OnClickListener listener) {
        setSideView(rightContainer, view, listener);
    }

    public void setRightText(int resId, OnClickListener listener) {
        TextView textView = new TextView(getContext());
        textView.setId(R.id.right_title_bar);
        textView.setText(resId);
        textView.setTextColor(getResources().getColor(R.color.common_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(getContext(), 12);
        textView.setPadding(padding, 0, padding, 0);
        // Clearing first keeps the right side to a single view, whether it was put there by this
        // method or by setRightView.
        rightContainer.removeAllViews();
        // The text view fills the bar's height, so its whole height is tappable; setSideView views
        // only wrap their content.
        rightContainer.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        textView.setOnClickListener(listener);
    }

    private static void setSideView(FrameLayout container, View view, OnClickListener listener) {
        container.removeAllViews();
        // Side views wrap their content and are centred vertically in the container.
        container.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));
        view.setOnClickListener(listener);
    }
}
