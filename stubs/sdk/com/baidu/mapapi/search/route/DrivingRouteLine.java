package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's driving route (the SDK is not served): its points and its
 * length in meters.
 */
public class DrivingRouteLine {
    final List<LatLng> points;
    final int distance;

    DrivingRouteLine(List<LatLng> points, int distance) {
        this.points = points;
        this.distance = distance;
    }

    public List<LatLng> getWayPoints() {
        return points;
    }

    public int getDistance() {
        return distance;
    }
}
