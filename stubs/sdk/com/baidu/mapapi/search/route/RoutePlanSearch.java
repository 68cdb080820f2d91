package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the Baidu map SDK's route search (the SDK is not served). A driving route is the
 * straight line between the two points, its length the haversine distance; the answer comes later
 * on the main thread, as the SDK's does.
 */
public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        LatLng from = option.from.location;
        LatLng to = option.to.location;
        DrivingRouteResult result = new DrivingRouteResult();
        result.routeLines = Collections.singletonList(
                new DrivingRouteLine(Arrays.asList(from, to), (int) Math.round(Places.distance(from, to))));
        handler.post(() -> listener.onGetDrivingRouteResult(result));
        return true;
    }

    /** Answers still on their way are dropped. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
