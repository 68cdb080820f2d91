package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map (the SDK is not served): keeps the status, the device's
 * location data and the overlays that the app sets, and has its {@link MapView} draw them. A status
 * change is reported to the status listener on the main thread, as the SDK does when an animation
 * ends.
 */
public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeFinish(MapStatus status);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    final List<OverlayOptions> overlays = new ArrayList<>();
    MapStatus status;
    boolean myLocationEnabled;
    MyLocationData locationData;
    MyLocationConfiguration locationConfiguration;
    private OnMapStatusChangeListener statusListener;

    BaiduMap(View view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.invalidate();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
        view.invalidate();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus newStatus = update.status;
        status = newStatus;
        view.invalidate();
        handler.post(() -> {
            if (statusListener != null) {
                statusListener.onMapStatusChangeFinish(newStatus);
            }
        });
    }

    public Overlay addOverlay(OverlayOptions options) {
        overlays.add(options);
        view.invalidate();
        return new Overlay(this, options);
    }

    void removeOverlay(OverlayOptions options) {
        overlays.remove(options);
        view.invalidate();
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }
}
