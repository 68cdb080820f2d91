/*
 * Draws the map's lines, markers and position on a flat background, with no map tiles.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's map view (the SDK is not served): a plain FrameLayout with no
 * tiles, which draws its {@link BaiduMap}'s lines, markers and the device's position around the
 * status centre at the status zoom (256 * 2^zoom pixels round the world).
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE4));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * The argument is ignored and nothing is drawn in this stub, whereas the Baidu SDK shows or
     * hides its scale bar and zoom buttons.
     */
    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    /**
     * Empty in this stub, whereas the Baidu SDK's MapView relies on the activity's onResume and
     * onPause calls to resume and pause its map rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map.status == null || map.status.target == null) {
            return;
        }
        for (OverlayOptions options : map.overlays) {
            if (options instanceof PolylineOptions) {
                PolylineOptions line = (PolylineOptions) options;
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                for (int i = 1; i < line.points.size(); i++) {
                    PointF a = toScreen(line.points.get(i - 1));
                    PointF b = toScreen(line.points.get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            }
        }
        for (OverlayOptions options : map.overlays) {
            if (options instanceof MarkerOptions) {
                MarkerOptions marker = (MarkerOptions) options;
                drawIcon(canvas, marker.icon, marker.position);
                if (marker.title != null) {
                    PointF point = toScreen(marker.position);
                    paint.setColor(Color.DKGRAY);
                    paint.setTextSize(28);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(marker.title, point.x, point.y + 32, paint);
                }
            }
        }
        if (map.myLocationEnabled && map.locationData != null) {
            LatLng position = new LatLng(map.locationData.latitude, map.locationData.longitude);
            drawIcon(canvas, map.locationConfiguration == null ? null : map.locationConfiguration.customMarker, position);
        }
    }

    private void drawIcon(Canvas canvas, BitmapDescriptor icon, LatLng position) {
        PointF point = toScreen(position);
        if (icon == null) {
            paint.setColor(Color.BLUE);
            canvas.drawCircle(point.x, point.y, 12, paint);
            return;
        }
        Drawable drawable = getResources().getDrawable(icon.resId);
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds((int) point.x - w / 2, (int) point.y - h, (int) point.x + w / 2, (int) point.y);
        drawable.draw(canvas);
    }

    private PointF toScreen(LatLng position) {
        LatLng centre = map.status.target;
        double pixelsPerDegree = 256 * Math.pow(2, map.status.zoom) / 360;
        float x = (float) (getWidth() / 2 + (position.longitude - centre.longitude) * pixelsPerDegree);
        float y = (float) (getHeight() / 2 - (position.latitude - centre.latitude) * pixelsPerDegree
                / Math.cos(Math.toRadians(centre.latitude)));
        return new PointF(x, y);
    }
}
