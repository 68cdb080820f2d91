/*
 * Draws a rounded-rect button with a surrounding halo behind the children of a RelativeLayout. It
 * has three statuses that pick the colours and the resting halo width. onSizeChanged derives the
 * geometry: the button rectangle from the gravity, the corner radius, and the resting and maximum
 * halo radii. Until the first size change there are no rects, and drawing is skipped. A touch in
 * onTouchEvent starts a MessageHandler loop whose handleMessage grows the halo frame by frame
 * every 32 ms while fading its alpha. A stop message resets the halo to rest.
 */
package com.selronor.component.views;

import android.animation.FloatEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronor.baselib.handler.MessageHandler;
import com.selronor.component.R;

@SuppressWarnings("unused")
public class HaloButton extends RelativeLayout implements MessageHandler.Callback {
    /**
     * 正常的状态
     */
    public final static int STATUS_ENABLE = 0;

    /**
     * 无法点击的状态
     */
    public final static int STATUS_UNCLICKABLE = 1;

    /**
     * 禁用的状态
     */
    public final static int STATUS_DISABLE = 2;

    /**
     * One animation frame. The handler reposts it every 32 ms until it is removed.
     */
    private final static int MESSAGE_AUTO_START = 0;

    /**
     * Drops pending frames and puts the halo back to its resting width and alpha.
     */
    private final static int MESSAGE_STOP_IMMEDIATELY = 1;

    /**
     * 有效的点击区域为按钮的全部区域
     */
    public final static int HOTAREA_WHOLE = 0;

    /**
     * 有效的点击区域为按钮自身
     */
    public final static int HOTAREA_BUTTON = 1;

    /**
     * 按钮的宽度
     */
    private float buttonWidth;

    /**
     * 按钮的高度
     */
    private float buttonHeight;

    /**
     * 按钮的圆角半径
     */
    private float buttonRadius;

    /**
     * 光环宽度
     */
    private float haloWidth;

    /**
     * 上下边距，未设置按钮高度时用于计算按钮高度
     */
    private float verticalPadding;

    /**
     * 左右边距，未设置按钮宽度时用于计算按钮宽度
     */
    private float horizontalPadding;

    /**
     * 当前按钮的状态
     */
    private int status;

    /**
     * 按钮的颜色
     */
    private int buttonColor;

    /**
     * 通过setButtonColor设置的按钮颜色
     */
    private int customButtonColor;

    /**
     * 禁用时，按钮的颜色
     */
    private int disableButtonColor;

    /**
     * 不能被点击时按钮的颜色
     */
    private int unClickButtonColor;

    /**
     * 正常状态下的Halo颜色
     */
    private int haloColor;

    /**
     * 按钮被禁用时的Halo颜色
     */
    private int disableHaloColor;

    /**
     * 按钮不可被点击时的Halo颜色
     */
    private int unClickHaloColor;

    /**
     * 有效点击区域，可以是以下值{@link #HOTAREA_WHOLE}、{@link #HOTAREA_BUTTON}
     */
    private int hotArea;

    /**
     * 点击后是否有波纹动画
     */
    private boolean clickEffects;

    /**
     * 波纹动画是否在初始宽度和最大宽度之间往返
     */
    private boolean effectsReverse;

    /**
     * 光环动画的时长，用于计算{@link #progressStep}
     */
    private long duration;

    /**
     * 点击后光环动画的最大宽度
     */
    private float maxHaloRadius;

    /**
     * When set, the halo is interpolated by progress. When null, it grows in fixed pixel steps of
     * haloStep.
     */
    private FloatEvaluator evaluator;

    /**
     * Fraction in the range 0..1 used with the evaluator. It resets to 0 when a pass ends.
     */
    private float progress;

    /**
     * 点击后光环动画进行的步长
     */
    private float progressStep;

    /**
     * message处理类
     */

    private MessageHandler handler;

    /**
     * 手机像素的缩放倍数
     */
    private float density;

    /**
     * 当前光环的宽度
     */
    private float currentHaloWidth;

    /**
     * 光环的初始外半径
     */
    private float haloOuterRadius;

    /**
     * 圆角半径
     */
    private float cornerRadius;

    /**
     * 当前画的光环半径
     */
    private float drawHaloRadius;

    /**
     * 手指点击时的X坐标
     */
    private float touchDownX;

    /**
     * 手指点击时的Y坐标
     */
    private float touchDownY;

    /**
     * A finger that moves farther than this many pixels from the down point freezes the animation.
     */
    private int touchSlop;

    /**
     * 光环的画笔
     */
    private Paint haloPaint;

    /**
     * 按钮的画笔
     */
    private Paint buttonPaint;

    /**
     * 按钮的位置矩形
     */
    private RectF buttonRect;

    /**
     * 光环的位置矩形
     */
    private RectF haloRect;

    /**
     * Last width from onSizeChanged. onDraw does nothing while width or height is 0.
     */
    private int width;

    private int height;

    /**
     * The active status, one of STATUS_ENABLE, STATUS_UNCLICKABLE or STATUS_DISABLE. It drives the
     * colours, interception and the halo width.
     */
    private int buttonState;

    /**
     * Result of the latest onTouchEvent. performLongClick checks it.
     */
    private boolean touchConsumed;

    private int gravity;

    /**
     * Counts direction reversals in the reversing animation. It is compared with maxCycles.
     */
    private int cycleCount;

    /**
     * -1 means no limit. When the count is reached, the loop stops and this returns to -1.
     */
    private int maxCycles = -1;

    /**
     * Pixels added to the halo width per frame. Its sign flips at each reversal.
     */
    private float haloStep;

    /**
     * The halo's alpha at rest, used as the base that the growing halo fades from.
     */
    private int haloAlpha;

    /**
     * Made in code: runs the same init as the attribute constructor, with the attribute defaults.
     */
    public HaloButton(Context context) {
        this(context, null);
    }

    public HaloButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // ViewGroups skip onDraw by default. Without this call, neither the halo nor the button
        // would be painted.
        setWillNotDraw(false);
        handler = new MessageHandler(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HaloButton);
        buttonColor = a.getColor(R.styleable.HaloButton_buttonColor, Color.parseColor("#00D9D3"));
        haloColor = a.getColor(R.styleable.HaloButton_haloColor, Color.parseColor("#3300D9D3"));
        unClickButtonColor = a.getColor(R.styleable.HaloButton_unClickButtonColor, Color.WHITE);
        unClickHaloColor = a.getColor(R.styleable.HaloButton_unClickHaloColor, Color.parseColor("#00D9D3"));
        disableButtonColor = a.getColor(R.styleable.HaloButton_disableButtonColor, Color.parseColor("#BAC6D5"));
        disableHaloColor = a.getColor(R.styleable.HaloButton_disableHaloColor,
                Color.parseColor("#33BAC6D5"));
        haloWidth = a.getDimension(R.styleable.HaloButton_haloWidth,
                getResources().getDimension(R.dimen.length_8dp));
        // -1 means "derive it in onSizeChanged" for radius, size and paddings.
        buttonRadius = a.getDimension(R.styleable.HaloButton_buttonRadius, -1);
        buttonWidth = a.getDimension(R.styleable.HaloButton_buttonWidth, -1);
        buttonHeight = a.getDimension(R.styleable.HaloButton_buttonHeight, -1);
        verticalPadding = a.getDimension(R.styleable.HaloButton_verticalPadding, -1);
        horizontalPadding = a.getDimension(R.styleable.HaloButton_horizontalPadding, -1);
        gravity = a.getInt(R.styleable.HaloButton_android_gravity, Gravity.CENTER);
        hotArea = a.getInt(R.styleable.HaloButton_hotArea, HOTAREA_WHOLE);
        // Without a status attribute, the status follows the view's enabled flag.
        buttonState = a.getInt(R.styleable.HaloButton_status, isEnabled() ? STATUS_ENABLE : STATUS_DISABLE);
        clickEffects = a.getBoolean(R.styleable.HaloButton_clickEffects, false);
        effectsReverse = a.getBoolean(R.styleable.HaloButton_effectsReverse, false);
        a.recycle();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = getResources().getDisplayMetrics().density;

        // 记录光环的透明度
        haloAlpha = Color.alpha(haloColor);

        // 设置光环的步长
        haloStep = 1.0f;

        haloPaint = new Paint();
        haloPaint.setDither(true);
        haloPaint.setAntiAlias(true);
        haloPaint.setStyle(Paint.Style.FILL);
        buttonPaint = new Paint();
        buttonPaint.setDither(true);
        buttonPaint.setAntiAlias(true);
        buttonPaint.setStyle(Paint.Style.FILL);
        // cornerRadius is still 0 and buttonRect is null here, so only the paint colours take
        // effect. onSizeChanged redoes the geometry.
        updateButtonState();
    }

    private void updateButtonState() {
        switch (buttonState) {
            case STATUS_ENABLE:
                haloPaint.setColor(haloColor);
                buttonPaint.setColor(buttonColor);
                currentHaloWidth = haloWidth;
                break;

            case STATUS_UNCLICKABLE:
                haloPaint.setColor(unClickHaloColor);
                buttonPaint.setColor(unClickButtonColor);
                // density pixels equal 1 dp, so an unclickable button shows a thin 1 dp halo.
                currentHaloWidth = density;
                break;

            case STATUS_DISABLE:
                haloPaint.setColor(disableHaloColor);
                buttonPaint.setColor(disableButtonColor);
                currentHaloWidth = haloWidth;
                break;
        }

        // For example, a corner radius of 20 and a halo width of 8 give a halo corner radius of
        // 28.
        drawHaloRadius = cornerRadius + currentHaloWidth;
        updateHaloRect();
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Maps onto the status values. This path gives ENABLE or DISABLE, never UNCLICKABLE.
        buttonState = enabled ? STATUS_ENABLE : STATUS_DISABLE;
        setStatus(buttonState);
    }

    public void setStatus(int status) {
        // Relies on the three status constants being the consecutive values 0..2.
        if (status < STATUS_ENABLE || status > STATUS_DISABLE) {
            throw new IllegalArgumentException("status must be one of the status");
        }

        buttonState = status;
        // UNCLICKABLE keeps the framework view enabled; only DISABLE turns it off.
        super.setEnabled(buttonState != STATUS_DISABLE);
        updateButtonState();
    }

    public void setButtonColor(int color) {
        // Only the paint is changed. The next setStatus or setEnabled repaints with the status
        // colour and replaces this colour.
        customButtonColor = color;
        buttonPaint.setColor(color);
        invalidate();
    }

    public void setHaloColor(int color) {
        // Updates the colour used by the enabled status and the fade base alpha. The paint changes
        // at once whatever the current status.
        haloColor = color;
        haloAlpha = Color.alpha(color);
        haloPaint.setColor(haloColor);
        invalidate();
    }

    @Override
    public void handleMessage(Message msg) {
        // With an evaluator, progress runs from 0 to 1 in progressStep increments. progressStep
        // stays 0 until setDuration is called. The halo width moves from haloWidth to
        // maxHaloRadius.
        switch (msg.what) {
            case MESSAGE_AUTO_START:
                if (evaluator != null) {
                    progress += progressStep;
                    // FloatEvaluator returns start + fraction * (end - start). With a duration of
                    // 320 ms the step is 0.1, so the halo reaches maxHaloRadius in ten frames.
                    currentHaloWidth = evaluator.evaluate(progress, haloWidth, maxHaloRadius);

                    drawHaloRadius = cornerRadius + currentHaloWidth;

                    if (progress >= 1.0f) {
                        progress = 0f;
                        // A zero-delay message queues ahead of the frame posted 32 ms later below,
                        // so the stop removes that frame.
                        handler.sendEmptyMessageDelayed(MESSAGE_STOP_IMMEDIATELY, 0);
                    }
                } else {
                    // Step mode: the halo width changes by haloStep pixels per frame, starting
                    // from the resting width.
                    currentHaloWidth += haloStep;
                    drawHaloRadius = cornerRadius + currentHaloWidth;

                    if (effectsReverse) {
                        // Reverses at either bound. The first frame is already haloWidth + 1, so
                        // the lower bound does not trigger at the start.
                        if (currentHaloWidth >= maxHaloRadius || currentHaloWidth <= haloWidth) {
                            haloStep = -haloStep;
                            cycleCount++;

                            // When maxCycles is -1 this never matches, so the loop reverses
                            // indefinitely.
                            if (maxCycles == cycleCount && maxCycles != -1) {
                                cycleCount = 0;
                                maxCycles = -1;
                                handler.sendEmptyMessageDelayed(MESSAGE_STOP_IMMEDIATELY, 0);
                            }
                            Log.i("HaloButton", "count = " + maxCycles);
                        }
                    } else {
                        // Without reversal, the halo jumps back to its resting size and grows
                        // again.
                        if (currentHaloWidth >= maxHaloRadius) {
                            currentHaloWidth = haloWidth;
                            drawHaloRadius = haloOuterRadius;
                        }
                    }
                }

                Log.i("HaloButton", "mDrawHaloRadius = " + drawHaloRadius);

                // Scales alpha by resting ring area over current ring area, so the halo fades as
                // it widens. For corner radius 20, rest 28, current 36 and alpha 51:
                // (784-400)/(1296-400) = 0.43, giving 21.
                int alpha = (int) (haloAlpha * (haloOuterRadius * haloOuterRadius - cornerRadius * cornerRadius) /
                        (drawHaloRadius * drawHaloRadius - cornerRadius * cornerRadius));
                haloPaint.setAlpha(alpha);

                updateHaloRect();
                invalidate();
                // 32 ms per frame matches the 32f used in setDuration to turn a duration into
                // progressStep.
                handler.sendEmptyMessageDelayed(MESSAGE_AUTO_START, 32);
                break;

            case MESSAGE_STOP_IMMEDIATELY:
                handler.removeMessages(MESSAGE_AUTO_START);
                currentHaloWidth = haloWidth;
                drawHaloRadius = haloOuterRadius;
                haloPaint.setAlpha(haloAlpha);
                updateHaloRect();
                invalidate();
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Geometry is rebuilt only when the size really changes.
        if (w != oldw || h != oldh) {
            width = w;
            height = h;

            // 如果没有宽度，则进行默认设置
            if (buttonWidth == -1) {
                if (horizontalPadding == -1) {
                    // A default width leaves haloWidth on each side; w 200 with halo 16 gives 168.
                    // Once derived, the value is no longer -1, so later size changes keep it.
                    buttonWidth = width - 2 * haloWidth;
                } else {
                    buttonWidth = width - 2 * horizontalPadding;
                }
            }

            // 如果没有高度，则进行默认设置
            if (buttonHeight == -1) {
                if (verticalPadding == -1) {
                    buttonHeight = height - 2 * haloWidth;
                } else {
                    buttonHeight = height - 2 * verticalPadding;
                }
            }

            if (buttonRadius == -1) {
                // Half the shorter side, which gives a pill shape. A 168 x 48 button gets a radius
                // of 24.
                cornerRadius = Math.min(buttonWidth, buttonHeight) / 2;
            } else {
                cornerRadius = buttonRadius;
            }

            // The resting outer radius. The alpha formula and the stop reset both use it.
            haloOuterRadius = cornerRadius + haloWidth;

            // 进行光环宽度的判断，如果不能点击，则使用1dp的宽度，否则就是设定的宽度
            currentHaloWidth = buttonState == STATUS_UNCLICKABLE ? density : haloWidth;

            // 根据圆角半径和当前光环宽度确定光环的绘制半径
            drawHaloRadius = cornerRadius + currentHaloWidth;

            // The halo may grow only to half the smaller free margin. With w 200, h 80 and a 140 x
            // 40 button: min(60, 40) / 2 = 20.
            maxHaloRadius = (float) (Math.min(w - buttonWidth, h - buttonHeight) / 2.0);

            // 根据gravity确定按钮区域的位置
            float l, t, r, b;

            // Matches exact gravity values. Combinations not listed, and the default, centre the
            // button.
            switch (gravity) {
                case Gravity.CENTER_HORIZONTAL:
                case Gravity.CENTER:
                default:
                    l = (w - buttonWidth) / 2;
                    t = (h - buttonHeight) / 2;

                    r = (w + buttonWidth) / 2;
                    b = (h + buttonHeight) / 2;
                    break;

                case Gravity.CENTER_VERTICAL | Gravity.RIGHT:
                case Gravity.RIGHT:
                    // Keeps haloWidth free on the right so the resting halo fits inside the view.
                    l = w - buttonWidth - haloWidth;
                    t = (h - buttonHeight) / 2;
                    r = w - haloWidth;
                    b = (h + buttonHeight) / 2;
                    break;

                case Gravity.CENTER_VERTICAL | Gravity.LEFT:
                case Gravity.LEFT:
                    l = haloWidth;
                    t = (h - buttonHeight) / 2;
                    r = buttonWidth + haloWidth;
                    b = (h + buttonHeight) / 2;
                    break;

                case Gravity.TOP:
                case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                    l = (w - buttonWidth) / 2;
                    t = haloWidth;
                    r = (w + buttonWidth) / 2;
                    b = buttonHeight + haloWidth;
                    break;

                case Gravity.BOTTOM:
                case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                    l = (w - buttonWidth) / 2;
                    t = h - buttonHeight - haloWidth;
                    r = (w + buttonWidth) / 2;
                    b = h - haloWidth;
                    break;
            }

            // The rects exist only from here on. Earlier calls to updateHaloRect do nothing.
            buttonRect = new RectF(l, t, r, b);

            haloRect = new RectF();
            updateHaloRect();
        }
    }

    private void updateHaloRect() {
        if (buttonRect != null && haloRect != null) {
            // The halo rect is the button rect grown by the current halo width on every side.
            haloRect.left = buttonRect.left - currentHaloWidth;
            haloRect.top = buttonRect.top - currentHaloWidth;
            haloRect.right = buttonRect.right + currentHaloWidth;
            haloRect.bottom = buttonRect.bottom + currentHaloWidth;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While enabled, this layout intercepts every touch, including DOWN, so children never
        // receive the gesture.
        return isEnabled() && buttonState == STATUS_ENABLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // View.onTouchEvent returns true only for a clickable or long-clickable view, so a
        // non-clickable button neither animates nor consumes touches.
        touchConsumed = super.onTouchEvent(event);
        if (touchConsumed) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();

                    if (hotArea == HOTAREA_BUTTON) {
                        // Refuses a DOWN outside the halo rect. Returning false on DOWN stops the
                        // rest of the gesture from arriving here, so super is told it is cancelled.
                        touchConsumed = haloRect.contains(touchDownX, touchDownY);
                        if (!touchConsumed) {
                            MotionEvent cancel = MotionEvent.obtain(event);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(cancel);
                            cancel.recycle();
                        }
                    }

                    if (touchConsumed && clickEffects) {
                        // Clears queued messages first, so a quick second tap restarts one frame
                        // loop instead of running two.
                        handler.removeMessages(MESSAGE_AUTO_START);
                        handler.removeMessages(MESSAGE_STOP_IMMEDIATELY);
                        handler.sendEmptyMessageDelayed(MESSAGE_AUTO_START, 32);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    // Beyond the slop the frames stop and the halo freezes at its current size
                    // until the stop message resets it.
                    if (Math.sqrt((x - touchDownX) * (x - touchDownX) + (y - touchDownY) * (y - touchDownY)) >
                            touchSlop) {
                        handler.removeMessages(MESSAGE_AUTO_START);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (touchConsumed && clickEffects) {
                        // The halo keeps growing for up to 320 ms, about ten frames, after release
                        // before it resets.
                        handler.sendEmptyMessageDelayed(MESSAGE_STOP_IMMEDIATELY, 320);
                    }
                    break;
            }
        }
        return touchConsumed;
    }

    @Override
    public boolean performLongClick() {
        // Long clicks pass through only when the last touch was accepted, for example inside the
        // halo rect in HOTAREA_BUTTON mode.
        if (touchConsumed) {
            return super.performLongClick();
        }
        return touchConsumed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until a size with a nonzero width and height has been set, which also
        // means both rects exist.
        if (width * height != 0) {
            // The halo is drawn first so the button covers its inner part. Children are drawn
            // afterwards, on top of both.
            canvas.drawRoundRect(haloRect, drawHaloRadius, drawHaloRadius, haloPaint);
            canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, buttonPaint);
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }

    public TextView getButton() {
        // Returns the first TextView child, which includes any Button subclass, or null when there
        // is none.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof TextView) {
                return (TextView) view;
            }
        }

        return null;
    }

    public int getStatus() {
        return buttonState;
    }

    public void setEvaluator(FloatEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // Turns a duration into a per-frame fraction. 320 ms gives 32/320 = 0.1 per 32 ms frame.
        progressStep = 32f / this.duration;
    }

    public static int getDefaultButtonColor() {
        // The same colours as the defaults used in init when no attribute is given.
        return Color.parseColor("#00D9D3");
    }

    public static int getDefaultHaloColor() {
        return Color.parseColor("#3300D9D3");
    }
}
