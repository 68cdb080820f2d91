/*
 * A horizontal list row with a minimum height, side padding and two texts. The left text takes all
 * the width the right one leaves. Both texts are read once from the styled attributes leftText and
 * rightText. Afterwards, setText, getText and setTextWithColor act on the left text, and
 * setRightText on the right.
 */
package com.selronor.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronor.component.R;
import com.selronor.component.util.DensityUtils;

/**
 * A list row with a left text and a right text, set from the attributes leftText and rightText or
 * from code.
 */
public class CommonListItemView extends LinearLayout {

    private final TextView leftText;
    private final TextView rightText;

    public CommonListItemView(Context context) {
        this(context, null);
    }

    public CommonListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(DensityUtils.dp2px(context, 48));
        int padding = DensityUtils.dp2px(context, 16);
        setPadding(padding, 0, padding, 0);
        leftText = new TextView(context);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftText.setTextColor(getResources().getColor(R.color.common_dark));
        // Width 0 with weight 1 lets the left text fill the space left after the right text wraps
        // its content.
        addView(leftText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightText = new TextView(context);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightText.setTextColor(getResources().getColor(R.color.attendance_time));
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // getString answers null when an attribute is absent, so that text stays empty. Nothing
        // may read the TypedArray after recycle().
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonListItemView);
        leftText.setText(a.getString(R.styleable.CommonListItemView_leftText));
        rightText.setText(a.getString(R.styleable.CommonListItemView_rightText));
        a.recycle();
    }

    /**
     * Only the left text; the right one changes through setRightText.
     */
    public void setText(CharSequence text) {
        leftText.setText(text);
    }

    public CharSequence getText() {
        return leftText.getText();
    }

    /**
     * Sets the left text in a colour given as "#RRGGBB".
     */
    public void setTextWithColor(String text, String color) {
        leftText.setText(text);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse. The text
        // set on the line above stays, but the colour is unchanged.
        leftText.setTextColor(Color.parseColor(color));
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }
}
