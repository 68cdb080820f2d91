/*
 * Animates a set of filled blobs that each appear at a random spot, stretch out along a fixed
 * angle and then vanish, repeating without end. Each blob starts as a circle made of four cubic
 * Bézier segments. One worker thread per blob grows that blob's distance value and requests a
 * redraw, and each draw reshapes the segments from the current distances before painting them on
 * the UI thread. Threads are created and launched once the view has a size. On detach they are
 * interrupted and dropped, so a later attach builds fresh ones; the per-index arrays are shared
 * between the workers and drawing.
 */
package com.selronor.component.meteors;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selronor.component.R;

import java.util.Random;

/**
 * Custom View which shows meteor components falling on a sky.
 */
public class MeteorView extends ImageView {

    // Constants
    private final float KAPPA = 0.55191505f;

    // Paint
    private Paint paint;
    /**
     * One Path is reused for every meteor in a frame; each meteor is drawn before the next
     * buildPath call resets it.
     */
    private Path path;

    // Dimensions & Angle
    private int viewWidth;
    private int viewHeight;
    private float radius;
    private float maxDistance;
    /**
     * Degrees passed to canvas.rotate, so it sets the direction in which every meteor stretches.
     */
    private float angle;

    // Timings & count
    private long speed;
    /**
     * Fixes the length of every per-meteor array and of the thread array; it is read once, at
     * construction.
     */
    private int count;

    // Position arrays
    private float[] startX;
    private float[] startY;
    private float[] offsetX;
    private float[] offsetY;
    /**
     * Straight-line length of the offset vector, recomputed by the worker each step; updatePoints
     * stretches the shape by this much.
     */
    private float[] distance;

    // Bezier points
    private PointF[][] anchorPoints;
    private PointF[][] controlPoints;

    /**
     * Set to radius * KAPPA inside buildPoints and stays 0 until then; updatePoints reuses it for
     * every control point.
     */
    private float controlOffset;
    private int color;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the view.
     */
    private Handler handler = new Handler();
    private Random random = new Random();
    /**
     * A null slot means that meteor has no scheduled worker; scheduleMeteors fills null slots and
     * stopThreads empties them.
     */
    private MeteorThread[] threads;

    // Offsets
    private int offsetTop, offsetRight, offsetBottom, offsetLeft;

    // Constructor
    public MeteorView(Context context) {
        this(context, null);
    }

    public MeteorView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.MeteorView);

        radius = array.getDimension(R.styleable.MeteorView_meteorRadius, 3f);
        maxDistance = array.getDimension(R.styleable.MeteorView_meteormaxDistance, 400f);

        count = array.getInteger(R.styleable.MeteorView_numberOfMeteors, 1);
        color = array.getColor(R.styleable.MeteorView_meteorColor, 0x99ffffff);
        angle = array.getFloat(R.styleable.MeteorView_meteorAngle, 40f);

        // Milliseconds each worker sleeps between growth steps.
        speed = array.getInteger(R.styleable.MeteorView_speed, 40);

        offsetTop = array.getDimensionPixelSize(R.styleable.MeteorView_meteorOffsetTop, 0);
        offsetRight = array.getDimensionPixelSize(R.styleable.MeteorView_meteorOffsetRight, 0);
        offsetBottom = array.getDimensionPixelSize(R.styleable.MeteorView_meteorOffsetBottom, 0);
        offsetLeft = array.getDimensionPixelSize(R.styleable.MeteorView_meteorOffsetLeft, 0);

        array.recycle();

        setClickable(true);
        initArrays();
        initPaint();

        // Must follow initArrays, since it fills the point arrays and sets controlOffset.
        buildPoints();
    }


    private void initArrays() {
        // Positions
        startX = new float[count];
        startY = new float[count];
        for (int i = 0; i < count; i++) {
            // Places a meteor that has not launched at (-10, -10), so a circle with a radius under
            // 10 px stays off-screen.
            startX[i] = -10f;
            startY[i] = -10f;
        }
        offsetX = new float[count];
        offsetY = new float[count];
        distance = new float[count];

        anchorPoints = new PointF[count][4];
        controlPoints = new PointF[count][8];

        // Threads
        threads = new MeteorThread[count];
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.viewWidth = width;
        this.viewHeight = height;

        scheduleMeteors();
    }

    private void scheduleMeteors() {
        for (int i = 0; i < threads.length; i++) {
            // Skipping filled slots keeps repeated size changes from creating a second thread for
            // the same meteor.
            if (threads[i] == null) {
                threads[i] = new MeteorThread(i);

                // The first meteor starts at once; each other one waits between 0 and 1999 ms, so
                // they do not all appear together.
                long delay = i == 0 ? 0L : random.nextInt(2000);
                final int index = i;
                handler.postDelayed(() -> {
                    MeteorView.this.startMeteor(index);
                }, delay);
            }
        }
    }

    private void startMeteor(int index) {
        threads[index].start();
    }

    private void buildPoints() {
        for (int i = 0; i < count; i++) {
            // anchor points
            anchorPoints[i] = new PointF[4];
            // The four anchors sit at top, right, bottom and left of a circle centred on the
            // origin, in clockwise order on screen.
            anchorPoints[i][0] = new PointF(0f, -radius);
            anchorPoints[i][1] = new PointF(radius, 0f);
            anchorPoints[i][2] = new PointF(0f, radius);
            anchorPoints[i][3] = new PointF(-radius, 0f);

            // control points
            controlPoints[i] = new PointF[8];
            // With the default radius 3, controlOffset is about 1.656, so each segment's handles
            // reach that far from its anchors and the four curves approximate a circle.
            controlPoints[i][0] = new PointF((controlOffset = radius * KAPPA), -radius);
            controlPoints[i][1] = new PointF(radius, -controlOffset);
            controlPoints[i][2] = new PointF(radius, controlOffset);
            controlPoints[i][3] = new PointF(controlOffset, radius);
            controlPoints[i][4] = new PointF(-controlOffset, radius);
            controlPoints[i][5] = new PointF(-radius, controlOffset);
            controlPoints[i][6] = new PointF(-radius, -controlOffset);
            controlPoints[i][7] = new PointF(-controlOffset, -radius);
        }
    }


    private void updatePoints() {
        for (int i = 0; i < count; i++) {
            // Keeps the left anchor fixed at -radius and pushes the right side out by distance.
            // For radius 3 and distance 100, the top and bottom anchors move to x 96 and the right
            // anchor to x 103, giving a long shape with a round head.
            float ax1 = 0f,
                    ax2 = radius,
                    ax3 = 0f,
                    ax4 = -radius,
                    ax = ax1 + distance[i] * 24f / 25f,
                    ratio = distance[i] / 200f;
            // anchor points
            anchorPoints[i][0].x = ax1 + distance[i] * 24f / 25f;
            anchorPoints[i][0].y = -radius;
            // control points
            controlPoints[i][0].x = ax + controlOffset;
            controlPoints[i][0].y = -radius;
            controlPoints[i][1].x = ax2 + distance[i];
            controlPoints[i][1].y = -controlOffset;


            anchorPoints[i][1].x = ax2 + distance[i];
            anchorPoints[i][1].y = 0f;
            controlPoints[i][2].x = ax2 + distance[i];
            controlPoints[i][2].y = controlOffset;
            controlPoints[i][3].x = ax3 + controlOffset + distance[i] * 24f / 25f;
            controlPoints[i][3].y = radius;

            anchorPoints[i][2].x = ax;
            anchorPoints[i][2].y = radius;

            controlPoints[i][4].x = ax + -controlOffset;
            controlPoints[i][4].y = radius;
            controlPoints[i][5].x = ax4;
            // The tail handles close in by distance/200, so the left end narrows as the meteor
            // grows. At distance 100 and radius 3, this handle drops from 1.656 to about 1.156.
            controlPoints[i][5].y = controlOffset - ratio;

            anchorPoints[i][3].x = ax4;
            anchorPoints[i][3].y = 0f;
            controlPoints[i][6].x = ax4;
            controlPoints[i][6].y = -controlOffset + ratio;
            controlPoints[i][7].x = ax + -controlOffset;
            controlPoints[i][7].y = -radius;
        }
    }


    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private void resetMeteor(int i) {
        startX[i] = -10f;
        startY[i] = -10f;
        offsetX[i] = 0f;
        offsetY[i] = 0f;
        distance[i] = 0f;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < count; i++) {
            if (startY[i] == -999f)
                return;

            canvas.save();
            // Translating before rotating turns the shape about its own start point, so it
            // stretches from there at the given angle.
            canvas.translate(startX[i], startY[i]);
            canvas.rotate(angle);
            canvas.drawPath(buildPath(i), paint);
            canvas.restore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again at an unchanged size, no size change comes to schedule the meteors.
        if (viewWidth > 0) {
            scheduleMeteors();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopThreads();
        super.onDetachedFromWindow();
    }

    private void stopThreads() {
        // Removing pending starts first keeps a delayed startMeteor from running after its slot
        // has been set to null.
        handler.removeCallbacksAndMessages(null);
        for (int i = 0; i < threads.length; i++) {
            if (threads[i] != null) {
                threads[i].interrupt();
                threads[i] = null;
            }
        }
    }


    //=======================================================================================
    //== Build Path
    //=======================================================================================
    private Path buildPath(int index) {
        // Recomputes the points of every meteor, not only the one at index, from the current
        // distances.
        updatePoints();
        if (path == null) {
            path = new Path();
        } else {
            path.reset();
        }


        path.moveTo(anchorPoints[index][0].x, anchorPoints[index][0].y);

        path.cubicTo(controlPoints[index][0].x, controlPoints[index][0].y,
                controlPoints[index][1].x, controlPoints[index][1].y,
                anchorPoints[index][1].x, anchorPoints[index][1].y);

        path.cubicTo(controlPoints[index][2].x, controlPoints[index][2].y,
                controlPoints[index][3].x, controlPoints[index][3].y,
                anchorPoints[index][2].x, anchorPoints[index][2].y);

        path.cubicTo(controlPoints[index][4].x, controlPoints[index][4].y,
                controlPoints[index][5].x, controlPoints[index][5].y,
                anchorPoints[index][3].x, anchorPoints[index][3].y);

        path.cubicTo(controlPoints[index][6].x, controlPoints[index][6].y,
                controlPoints[index][7].x, controlPoints[index][7].y,
                anchorPoints[index][0].x, anchorPoints[index][0].y);

        path.close();
        return path;
    }


    private class MeteorThread extends Thread {
        private final int index;

        MeteorThread(final int index) {
            this.index = index;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // Start point of meteor
                    try {
                        // x falls in [offsetLeft, viewWidth + offsetRight) and y in [-offsetTop,
                        // viewHeight - offsetBottom). If a bound is not positive, nextInt throws,
                        // the exception is caught and the previous start point is kept.
                        startX[index] = random.nextInt(viewWidth - offsetLeft + offsetRight) + offsetLeft;
                        startY[index] = random.nextInt(viewHeight + offsetTop - offsetBottom) - offsetTop;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    offsetX[index] = 0f;
                    offsetY[index] = 0f;

                    // Each step adds about 14.14 to distance. With the default limit of 400, step
                    // 28 reaches 395.98 and step 29 reaches 410.1, so the loop runs 29 frames,
                    // about 1.16 s at the default speed of 40 ms.
                    while (distance[index] <= maxDistance) {
                        offsetX[index] += 10f;
                        offsetY[index] += 10f;
                        // Distance
                        distance[index] = (float) Math.hypot(offsetX[index], offsetY[index]);

                        // Called from the worker thread, this schedules onDraw on the UI thread.
                        postInvalidate();

                        // An interrupt from stopThreads makes sleep throw, either at once or at
                        // the next call if it came between sleeps, and that ends the outer loop.
                        sleep(speed);
                    }

                    // Moves the meteor back off-screen with zero length until the next pass picks
                    // a new start point.
                    resetMeteor(index);

                    postInvalidate();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }
}
