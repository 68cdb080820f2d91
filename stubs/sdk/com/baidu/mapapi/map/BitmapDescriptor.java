package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's marker image (the SDK is not served): a drawable resource that
 * the map view draws.
 */
public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
