package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's overlay (the SDK is not served): one thing added to a map, which
 * can be taken off again.
 */
public class Overlay {
    private final BaiduMap map;
    private final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.removeOverlay(options);
    }
}
