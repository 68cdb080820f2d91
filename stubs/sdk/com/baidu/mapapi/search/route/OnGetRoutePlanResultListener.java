package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu map SDK's route search listener (the SDK is not served); only the driving
 * answer is used.
 */
public interface OnGetRoutePlanResultListener {
    void onGetDrivingRouteResult(DrivingRouteResult result);
}
