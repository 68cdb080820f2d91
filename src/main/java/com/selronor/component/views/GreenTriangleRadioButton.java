/*
 * A radio button that paints a filled right triangle over its bottom-right corner while checked.
 * The triangle is drawn after the normal button drawing, so it sits on top of the text and
 * indicator. It uses the text paint recoloured to the common colour resource.
 */
package com.selronor.component.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.selronor.component.R;

/**
 * Radio button that draws a triangle in the bottom right corner when checked
 */
public class GreenTriangleRadioButton extends RadioButton {
    public GreenTriangleRadioButton(Context context) {
        super(context);
    }

    public GreenTriangleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GreenTriangleRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return super.isChecked();
    }

    @Override
    public void setButtonDrawable(int resid) {
        super.setButtonDrawable(resid);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked()) {
            float height = getMeasuredHeight();
            float width = getMeasuredWidth();
            // This is the view's own text paint. Its colour is changed here after super.onDraw has
            // already drawn the text.
            Paint paint = getPaint();
            paint.setColor(getContext().getResources().getColor(R.color.common_color));

            // Each leg of the triangle is the height divided by 2.2. A 44 px high button gets 20
            // px legs.
            float leg = height / 2.2f;

            Path path = new Path();
            // The three points are up the right edge, the bottom-right corner and along the bottom
            // edge. The right angle sits exactly in the view's corner.
            path.moveTo(width, height - leg);
            path.lineTo(width, height);
            path.lineTo(width - leg, height);
            path.close();

            canvas.drawPath(path, paint);

        }
    }
}
