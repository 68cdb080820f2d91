/*
 * A centred column with one fixed notice text. A click anywhere on the view is forwarded to the
 * ErrorViewClickListener, if one is set.
 */
package com.selronor.component.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronor.component.R;

/**
 * Load error notice; a click asks the listener to load again.
 */
public class WebErrorView extends LinearLayout {

    public interface ErrorViewClickListener {
        void onErrorViewClick();
    }

    /**
     * Stays null until setErrorViewClickListener is called; a click then does nothing.
     */
    private ErrorViewClickListener listener;

    public WebErrorView(Context context) {
        this(context, null);
    }

    public WebErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        textView.setText("加载失败，点击重试");
        textView.setTextColor(getResources().getColor(R.color.attendance_time));
        addView(textView);
        // The field is read at click time, so a listener set or replaced later takes effect
        // without registering again.
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onErrorViewClick();
            }
        });
    }

    /**
     * Passing null turns clicks off again.
     */
    public void setErrorViewClickListener(ErrorViewClickListener listener) {
        this.listener = listener;
    }
}
