/*
 * Draws six bordered cells in a row and lays a transparent EditText of the same height over them
 * inside a FrameLayout, so taps and typing reach the field while only the cells are seen. Every
 * text change runs onInputChanged, which fills one cell with a dot per character and then informs
 * the listener. The field's length filter caps the entry at six characters. clearPassword and
 * setPasswordType act on the field, and the cells follow through the same text watcher.
 */
package com.selronor.component.editText;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronor.component.R;
import com.selronor.component.util.DensityUtils;

/**
 * Six-cell password entry. Typing goes into a transparent field over the cells, which show a dot
 * per character; the listener hears every change and the completed entry.
 */
public class GridPasswordView extends FrameLayout {

    public interface OnPasswordChangedListener {
        void onPasswordChanged(String psw);

        void onInputFinished(String psw);
    }

    private static final int LENGTH = 6;

    private final TextView[] cells = new TextView[LENGTH];
    private final EditText input;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout cellRow = new LinearLayout(context);
        int cellHeight = DensityUtils.dp2px(context, 44);
        for (int i = 0; i < LENGTH; i++) {
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            // The stroke is 1 px, not converted from dp, so the border has the same pixel width on
            // every screen.
            border.setStroke(1, getResources().getColor(R.color.common_divider_color));
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            cells[i].setTextColor(getResources().getColor(R.color.common_dark));
            cells[i].setBackgroundDrawable(border);
            cellRow.addView(cells[i], new LinearLayout.LayoutParams(0, cellHeight, 1));
        }
        addView(cellRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        input.setBackgroundColor(Color.TRANSPARENT);
        // Transparent text and background keep typed digits hidden; the cells underneath show the
        // dots instead.
        input.setTextColor(Color.TRANSPARENT);
        // No cursor and no long click, so neither a caret nor a text selection menu appears over
        // the cells.
        input.setCursorVisible(false);
        input.setLongClickable(false);
        // Caps typed and pasted text at six characters, so the text length never exceeds the
        // number of cells indexed in onInputChanged.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setInputType(PasswordType.NUMBER.inputType);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged(s.toString());
            }
        });
        // Added after the cell row, so it is drawn on top and receives the touches; its height
        // matches the cells.
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight));
    }

    private void onInputChanged(String psw) {
        for (int i = 0; i < LENGTH; i++) {
            // A cell shows a dot while its index is below the text length, e.g. text 123 fills
            // cells 0 to 2 and blanks cells 3 to 5.
            cells[i].setText(i < psw.length() ? "●" : "");
        }
        if (listener != null) {
            // Called on every change, including clearPassword, which reports an empty string.
            listener.onPasswordChanged(psw);
            // Comes after onPasswordChanged and only at six characters; deleting and retyping the
            // last digit fires it again.
            if (psw.length() == LENGTH) {
                listener.onInputFinished(psw);
            }
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void setPasswordType(PasswordType type) {
        input.setInputType(type.inputType);
    }

    public String getPassWord() {
        return input.getText().toString();
    }

    public void clearPassword() {
        // Goes through the text watcher, so the cells empty and the listener hears the change.
        input.setText("");
    }
}
