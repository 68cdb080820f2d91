/*
 * An edit text that keeps a clear icon in its end compound slot. The icon is shown only while the
 * view has focus and holds text. The slot is recomputed after every text change and focus change.
 * A touch lifted over the icon's strip empties the text, and the resulting text change hides the
 * icon again.
 */
package com.selronor.component.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selronor.component.R;

/**
 * An edit text with a clear icon at its end, shown while it has focus and text; a tap on the icon
 * empties it.
 */
public class ClearableEditText extends AppCompatEditText {

    private Drawable clearDrawable;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(R.drawable.edit_clear);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set here, unlike
        // with the intrinsic-bounds variant.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        boolean visible = hasFocus() && length() > 0;
        // The left, top and bottom drawables are passed back unchanged; only slot 2, the right
        // one, is toggled.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test checks x only: the strip of icon width just inside the right padding. For
        // example, with a width of 300, right padding of 10 and an icon 40 wide, any x of 250 or
        // more counts. A non-null slot 2 means the icon is currently shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            setText("");
            // Returning true means the superclass doesn't handle this lift.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
