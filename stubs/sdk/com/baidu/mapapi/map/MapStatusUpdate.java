package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's status change (the SDK is not served): the status to move to.
 */
public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
