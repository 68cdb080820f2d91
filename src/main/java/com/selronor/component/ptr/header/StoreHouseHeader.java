/*
 * Draws a pull-to-refresh header from a list of Piece objects and animates it in two modes. While
 * the user pulls, onUIPositionChange stores the pull percent, and onDraw moves each piece from a
 * dropped, shifted, rotated and shrunk pose toward its place, starting later the higher its index.
 * Once refreshing starts, AnimationTask reposts itself on the view and starts a Piece animation in
 * a repeating wave, while onDraw keeps invalidating. Refresh completion and reset both stop the
 * task, and reset also calls resetPosition on every piece.
 */
package com.selronor.component.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import com.selronor.component.ptr.PtrFrameLayout;
import com.selronor.component.ptr.PtrUIHandler;
import com.selronor.component.ptr.indicator.PtrIndicator;
import com.selronor.component.ptr.util.DisplayUtils;

import java.util.ArrayList;

public class StoreHouseHeader extends View implements PtrUIHandler {

    /**
     * Pieces are drawn in list order, and their index sets their stagger; AnimationTask.start
     * divides by the list size, so the list must be filled before a refresh begins.
     */
    public ArrayList<Piece> pieces = new ArrayList<>();

    private int gapWidth = -1;
    private float scale = 1F;
    private int dropOffset = -1;
    /**
     * Share of the pull range each piece takes to fly in; the remaining 0.3 is spread over the
     * start offsets of the pieces.
     */
    private float spreadRatio = 0.7f;
    private int screenCenter = -1;
    private float progress = 0.0F;

    private int contentWidth = 0;
    private int contentHeight = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Alpha of a piece that has fully arrived; a piece in flight gets this times its local
     * percent.
     */
    private float maxScale = 0.4F;
    private float animFrom = 1.0F;
    private float animTo = 0.4F;
    private int loadingAniDuration = 1000;
    /**
     * Period of the loading wave in ms; setLoadingAniDuration keeps it equal to
     * loadingAniDuration.
     */
    private int animPeriod = loadingAniDuration;
    private int pieceDuration = 400;
    private Transformation transformation = new Transformation();
    private boolean animating = false;
    private AnimationTask animator = new AnimationTask();
    private int lastState = -1;

    private class AnimationTask implements Runnable {
        private int tick = 0;
        private int stepsPerCycle = 0;
        private int loopCount = 0;
        private int frameInterval = 0;
        private boolean running = true;

        private void start() {
            running = true;
            tick = 0;
            // Worked through with 20 pieces and 1000 ms: frameInterval is 50 ms, stepsPerCycle is
            // 20 and loopCount is 2.
            frameInterval = loadingAniDuration / pieces.size();
            stepsPerCycle = animPeriod / frameInterval;
            loopCount = (pieces.size() / stepsPerCycle) + 1;

            run();
        }

        @Override
        public void run() {
            // Starts each piece whose step equals this tick modulo stepsPerCycle and is not ahead
            // of the tick; at tick 5 with 20 steps and 2 loops, curStep is 5 and 25, and only
            // piece 5 starts.
            int beginStep = tick % stepsPerCycle;
            for (int i = 0; i < loopCount; ++i) {
                int curStep = i * stepsPerCycle + beginStep;
                if (curStep <= tick) {
                    Piece piece = pieces.get((curStep) % pieces.size());
                    piece.setFillAfter(false);
                    piece.setFillEnabled(true);
                    piece.setFillBefore(false);
                    piece.setDuration(pieceDuration);
                    piece.start(animFrom, animTo);
                }
            }

            ++tick;
            if (running) {
                // Reposts itself every frameInterval ms until stop clears running.
                postDelayed(this, frameInterval);
            }
        }

        private void stop() {
            running = false;
            // Removing the pending callback as well as clearing the flag keeps an already queued
            // tick from running after stop.
            StoreHouseHeader.this.removeCallbacks(this);
        }
    }

    public StoreHouseHeader(Context context) {
        super(context);
        init();
    }

    public StoreHouseHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StoreHouseHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        DisplayUtils.init(getContext());
        gapWidth = DisplayUtils.dp2px(1.0F);
        dropOffset = DisplayUtils.dp2px(40.0F);
        screenCenter = DisplayUtils.getScreenWidth() / 2;
    }

    private void setProgress(float progress) {
        this.progress = progress;
    }

    public int getLoadingAniDuration() {
        return loadingAniDuration;
    }

    public void setLoadingAniDuration(int loadingAniDuration) {
        this.loadingAniDuration = loadingAniDuration;
        this.animPeriod = loadingAniDuration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to the top and bottom offsets plus contentHeight, whatever the
        // parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getTopOffset()+contentHeight + getBottomOffset(), MeasureSpec
                .EXACTLY));
        // Centers the content horizontally; dropOffset is overwritten here, so the 40 dp set in
        // init only holds until the first measure.
        offsetX = (getMeasuredWidth() - contentWidth) / 2;
        offsetY = getTopOffset();
        dropOffset = getTopOffset();
    }

    private int getTopOffset() {
        return getPaddingTop() + DisplayUtils.dp2px(10.0F);
    }

    private int getBottomOffset() {
        return getPaddingBottom() + DisplayUtils.dp2px(10.0F);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    private void startAnimation() {
        animating = true;
        animator.start();
        invalidate();
    }

    private void stopAnimation() {
        animating = false;
        animator.stop();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float percent = progress;

        // Each piece's save is matched by a restore, except the one skipped by continue, which
        // restoreToCount at the end undoes.
        final int sc = canvas.save();
        final int count = pieces.size();
        for (int i = 0; i < count; ++i) {
            canvas.save();
            Piece piece = pieces.get(i);

            float concatX = offsetX + piece.position.x;
            float concatY = offsetY + piece.position.y;
            if (animating) {
                // Advances the piece's running animation to the current drawing time before the
                // piece is drawn at its place.
                piece.getTransformation(getDrawingTime(), transformation);
                canvas.translate(concatX, concatY);
            } else {
                if (percent == 0) {
                    // With no pull, the piece is reset and not drawn at all.
                    piece.resetPosition(screenCenter);
                    continue;
                } else {
                    // With spreadRatio 0.7, 10 pieces and i = 5, start is 0.15 and end is 0.15, so
                    // the piece lands once percent reaches 0.85.
                    float start = ((1f - spreadRatio) * i) / count;
                    float end = 1 - spreadRatio - start;

                    if(percent == 1 || percent >= 1 - end){
                        // piece has fully arrived at its place
                        canvas.translate(concatX, concatY);
                        piece.setAlpha(maxScale);
                    }else{
                        float localPercent = 0;
                        if (!(percent <= start)){
                            // At percent 0.5 this gives (0.5 - 0.15) / 0.7 = 0.5: the piece is
                            // rotated 180 degrees, drawn at half size, placed half of dropOffset
                            // above its place and shifted by half its translationX.
                            localPercent = Math.min(1, (percent - start) / spreadRatio);
                        }
                        float spreadDis = piece.translationX;
                        float remainPercent = 1 - localPercent;
                        float dropY = concatY + -dropOffset * remainPercent;

                        // Rotation and scale are applied about the piece's local origin before the
                        // translate moves it into place; swapping the order would also rotate and
                        // scale the offset.
                        Matrix matrix = new Matrix();
                        matrix.postRotate(360 * localPercent);
                        matrix.postScale(localPercent, localPercent);

                        matrix.postTranslate(concatX + spreadDis * remainPercent, dropY);
                        piece.setAlpha(maxScale * localPercent);
                        canvas.concat(matrix);
                    }
                }
            }

            piece.draw(canvas);
            canvas.restore();
        }

        if (animating) {
            invalidate();
        }
        canvas.restoreToCount(sc);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        stopAnimation();
        for (int i = 0; i < pieces.size(); ++i) {
            pieces.get(i).resetPosition(screenCenter);
        }
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        startAnimation();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, int resultReason) {
        stopAnimation();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Caps progress at 1, so pulling past the full distance keeps every piece at its place.
        setProgress(Math.min(1, ptrIndicator.getCurrentPercent()));
        invalidate();
    }
}
